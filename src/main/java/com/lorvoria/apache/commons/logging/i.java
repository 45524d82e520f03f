package com.lorvoria.apache.commons.logging;

import app.editor.Consumer;

import java.util.Collection;

/**
 * A consumer of a Parser's messages that logs them at warn level.
 */
public final class i {

    private i() {
    }

    public static Consumer<Collection<String>> a(final Log log) {
        return LogAdapter.forLog(log);
    }
}
