/*
 * Implements LoadMonitor with wall-clock timing. Checks compare the elapsed tenths of a second
 * with minCrashTimeout, and the run methods wrap an action in a load.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Tracks how long a load has been running and throws a ResourceError once it exceeds the minimum crash timeout
 * (in seconds). Call startLoad, then checkTimeout or reportProgress periodically, and endLoad or stopLoad when done.
 * The start time is -1 after a load has been stopped.
 */
public final class LoadTimeoutMonitor implements LoadMonitor {
    private static final Log log = LogFactory.getLog(LoadTimeoutMonitor.class);
    private long startTimeMillis;
    private boolean loading;
    private boolean timedOut;
    private final SideEffect onTimeout;
    /**
     * The limit is 10 seconds until setMinCrashTimeout changes it.
     */
    private int minCrashTimeout = 10;

    public LoadTimeoutMonitor() {
        this(DefaultConsumer.NO_OP);
    }

    private LoadTimeoutMonitor(final SideEffect onTimeout) {
        this.onTimeout = onTimeout;
    }

    public final void startLoad() {
        // A second startLoad while loading does nothing, so nested callers share the outermost
        // start time and timedOut flag.
        if (!loading) {
            startTimeMillis = System.currentTimeMillis();
            loading = true;
            timedOut = false;
        }
    }

    public final void setMinCrashTimeout(final int minCrashTimeoutJS) {
        // Zero or negative values are rejected and the previous limit stays.
        if (minCrashTimeoutJS > 0) {
            minCrashTimeout = minCrashTimeoutJS;
        } else {
            throw new IllegalArgumentException("Invalid value " + minCrashTimeoutJS + " for MinCrashTimeout");
        }
    }

    public final void checkTimeout() {
        checkProgress(null, false);
    }

    public final void reportProgress(final String progressMessage) {
        checkProgress(progressMessage, true);
    }

    private void checkProgress(final String progressMessage, final boolean resetIfExceedCrashLimit) {
        if (!loading) {
            return;
        }

        final float loadTimeInSeconds = elapsedSeconds();
        // The flag only controls the debug log line: reportProgress passes true and logs, while
        // checkTimeout passes false; both run the timeout test.
        if (resetIfExceedCrashLimit) {
            log.debug("load progress, after " + progressMessage + ": " + loadTimeInSeconds + 's');
        }

        // The test is strictly greater: with the default 10, 10.0 s passes and 10.1 s throws.
        // timedOut limits the throw to once per load.
        if (loadTimeInSeconds > minCrashTimeout && !timedOut) {
            timedOut = true;
            throw new ResourceError();
        }
    }

    private float elapsedSeconds() {
        if (loading) {
            final long loadTimeMillis = (System.currentTimeMillis() - startTimeMillis);
            // Rounds to tenths of a second: 12345 ms becomes 123.45, rounds to 123, then 12.3 s.
            return Math.round(((float) loadTimeMillis) / 100.0f) / 10.0f;
        } else {
            return 0.0f;
        }
    }

    public final synchronized void endLoad() {
        stopLoad(false);
    }

    public final synchronized void stopLoad(boolean printActualLoadTimeOnSuccess) {
        if (loading) {
            if (printActualLoadTimeOnSuccess) {
                log.debug("load progress, complete: " + elapsedSeconds() + 's');
            }

            startTimeMillis = -1L;
            loading = false;
        }
    }

    public final <T> T runTimedWithRollback(final SideEffect rollback, final Supplier<T> function) {
        // Only the call that started the load ends it, so a nested call leaves an outer load
        // running.
        final boolean wasLoading = loading;
        startLoad();

        try {
            return function.get();
        } catch (final ResourceError e) {
            // The rollback runs before the ResourceError is rethrown, so the caller still sees the
            // timeout.
            rollback.runEffect();
            throw e;
        } finally {
            if (!wasLoading) {
                endLoad();
            }
        }
    }

    public final <T> T runTimed(final Supplier<T> action) {
        return runTimedWithRollback(onTimeout, action);
    }
}
