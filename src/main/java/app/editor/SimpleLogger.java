package app.editor;

/** A logger that runs each entry at once, on the calling thread. */
public final class SimpleLogger implements Logger {

    @Override
    public void log(final SideEffect entry) {
        // Nothing is queued, and any exception from the entry reaches the caller.
        entry.runEffect();
    }
}
