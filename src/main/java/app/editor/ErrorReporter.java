package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/** Reports errors the user cannot act on to the editor's log. */
public final class ErrorReporter {

    private static final Log log = LogFactory.getLog(ErrorReporter.class);

    private ErrorReporter() {
    }

    public static void report(final Throwable error) {
        // The throwable is passed along, so its stack trace is logged even when the message is
        // null.
        log.error(error.getMessage(), error);
    }
}
