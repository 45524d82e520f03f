package com.lorvoria.apache.commons.logging;

import app.editor.Consumer;

/**
 * A handler of exceptions that logs each one at error level with a fixed message.
 */
public final class d extends Consumer<Throwable> {

    private final Log log;
    private final String message;

    private d(final Log log, final String message) {
        this.log = log;
        this.message = message;
    }

    public static d a(final Log log, final String message) {
        return new d(log, message);
    }

    @Override
    public void consume(final Throwable error) {
        log.error(message, error);
    }
}
