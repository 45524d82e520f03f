package app.editor;

/**
 * Holds checking as you type off while text that is not typed goes into the document.
 */
public final class SpellCheckSuspender {

    private int depth;

    public void suspend() {
        depth++;
    }

    public void resume() {
        // An extra resume is ignored; nested suspends need as many resumes.
        if (depth > 0) depth--;
    }

    public boolean isSuspended() {
        return depth > 0;
    }
}
