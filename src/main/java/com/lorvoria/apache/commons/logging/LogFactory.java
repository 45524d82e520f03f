package com.lorvoria.apache.commons.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;

/**
 * Hands out loggers backed by commons-logging, and sets the level of the whole editor's log.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(final Class<?> clazz) {
        // Only forwards to commons-logging, which picks the backend.
        return org.apache.commons.logging.LogFactory.getLog(clazz);
    }

    /** The parents of the editor's own loggers (held, so the levels set on them stay). */
    private static final Logger[] EDITOR_LOGGERS = {Logger.getLogger("app"), Logger.getLogger("com.lorvoria")};

    /**
     * Sets the level of the editor's loggers: "http", "debug" or "trace" log everything, "info",
     * "warn" and "error" only that level and above. The Java platform's own loggers keep theirs.
     */
    public static void setLevel(final String level) {
        final Level julLevel;
        // level must not be null; matching ignores case. Any other value, "error" or a typo alike,
        // gives SEVERE.
        switch (level.toLowerCase()) {
            case "http":
            case "debug":
            case "trace":
                julLevel = Level.ALL;
                break;
            case "info":
                julLevel = Level.INFO;
                break;
            case "warn":
                julLevel = Level.WARNING;
                break;
            default:
                julLevel = Level.SEVERE;
        }
        for (final Logger logger : EDITOR_LOGGERS) {
            logger.setLevel(julLevel);
        }
        // Root handlers filter records again before output. Without this, a handler left at INFO
        // would still drop debug records.
        final Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            handler.setLevel(julLevel);
        }
    }
}
