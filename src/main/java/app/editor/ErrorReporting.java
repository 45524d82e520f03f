/*
 * Holds a shared error handler that, on each call, logs the action of every applet from
 * AppletRegistry through a SimpleLogger.
 */
package app.editor;

public final class ErrorReporting {
    private static final Logger logger = new SimpleLogger();

    public static final Consumer<Throwable> errorHandler = new Consumer() {
        public void consume(final Object item) {
            for (final RegisteredAction applet : AppletRegistry.getApplets()) {
                logger.log(applet.getAction());
            }
        }
    };
}
