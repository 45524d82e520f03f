package app.editor;

/**
 * Handler which flushes pending content when its tag is the first one inserted.
 */
public class EmptyTagHandler extends TagHandler {

    /**
     * Flushes pending content when this handler's tag is the first one inserted.
     */
    public final void flush(final HtmlElementWriter writer) {
        writer.flushPending();
    }
}
