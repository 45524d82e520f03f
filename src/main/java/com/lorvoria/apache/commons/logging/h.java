package com.lorvoria.apache.commons.logging;

import app.editor.Optional;
import app.editor.Parser;

/**
 * Logs the messages of a Parser and hands back its value.
 */
public final class h {

    private h() {
    }

    public static <T> Optional<T> a(final Parser<T> parser, final Log log) {
        return parser.peekMessages(LogAdapter.forLog(log));
    }
}
