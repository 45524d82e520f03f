package com.lorvoria.apache.commons.logging;

import app.editor.Optional;
import app.editor.Parser;

import org.apache.commons.logging.Log;

/**
 * Logs what a Parser collected and goes on with its value, if any.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Logs the parser's messages at warn level, then hands back its value, empty when it has none.
     */
    public static <T> Optional<T> logFailures(final Parser<T> parser, final Log log) {
        return parser.peekMessages(LogAdapter.forLog(log));
    }
}
