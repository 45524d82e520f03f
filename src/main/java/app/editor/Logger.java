package app.editor;

/** A sink for log entries, each given as the side effect that writes it. */
public interface Logger {

    /**
     * The entry is written only if and when the sink runs it.
     */
    void log(SideEffect entry);
}
