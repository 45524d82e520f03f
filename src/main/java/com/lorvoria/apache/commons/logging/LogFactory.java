package com.lorvoria.apache.commons.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out loggers backed by commons-logging, and sets the level of the whole editor's log.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(final Class<?> clazz) {
        final org.apache.commons.logging.Log delegate = org.apache.commons.logging.LogFactory.getLog(clazz);
        return (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] {Log.class},
            (proxy, method, args) -> {
                try {
                    return method.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    /**
     * Sets the level of every logger: "http", "debug" or "trace" log everything, "info", "warn"
     * and "error" only that level and above.
     */
    public static void setLevel(final String level) {
        final Level julLevel;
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
        final Logger root = Logger.getLogger("");
        root.setLevel(julLevel);
        for (Handler handler : root.getHandlers()) {
            handler.setLevel(julLevel);
        }
    }
}
