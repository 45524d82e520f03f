package com.lorvoria.apache.commons.logging;

import app.editor.Consumer;

import java.util.Collection;

import org.apache.commons.logging.Log;

/**
 * Turns a logger into a consumer of the messages that a Parser collected.
 */
public final class LogAdapter {

    private LogAdapter() {
    }

    /** Logs each message at debug level. */
    public static Consumer<Collection<String>> logMessages(final Log log) {
        // The consumer only holds the log, so it can take any number of collections.
        return new Consumer<Collection<String>>() {
            @Override
            public void consume(Collection<String> messages) {
                // An empty collection logs nothing; a null one throws NullPointerException.
                for (String message : messages) {
                    log.debug(message);
                }
            }
        };
    }

    /** Logs each message at warn level. */
    public static Consumer<Collection<String>> forLog(final Log log) {
        return new Consumer<Collection<String>>() {
            @Override
            public void consume(Collection<String> messages) {
                for (String message : messages) {
                    // Warn level is the only difference from logMessages.
                    log.warn(message);
                }
            }
        };
    }
}
