package app.editor;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Turns throwables into text for messages and logs. */
public final class Throwables {

    private Throwables() {
    }

    /**
     * The full stack trace: the throwable's own line, its frames and its causes.
     */
    public static String describe(final Throwable error) {
        final StringWriter text = new StringWriter();
        final PrintWriter writer = new PrintWriter(text);
        // Causes and suppressed throwables are printed as well, as printStackTrace does.
        error.printStackTrace(writer);
        writer.flush();
        // Nothing needs closing, because a StringWriter holds no resource.
        return text.toString();
    }
}
