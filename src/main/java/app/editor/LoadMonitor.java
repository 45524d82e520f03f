/*
 * Contract for timing long loads: start and end a load, check it against a crash timeout, and run
 * actions under timing with an optional rollback.
 */
package app.editor;

public interface LoadMonitor {
    void startLoad();

    void setMinCrashTimeout(final int minCrashTimeoutJS);

    void checkTimeout();

    void reportProgress(final String progressMessage);

    void endLoad();

    void stopLoad(boolean printActualLoadTimeOnSuccess);

    <T> T runTimedWithRollback(final SideEffect rollback, final Supplier<T> action);

    <T> T runTimed(final Supplier<T> action);
}
