/*
 * LoadMonitor that does no timing: every lifecycle call is empty and never throws ResourceError,
 * and the run methods just return the action's result without running any rollback.
 */
package app.editor;

public final class NoOpLoadMonitor implements LoadMonitor {
    public final void startLoad() {
    }

    public final void setMinCrashTimeout(int minCrashTimeoutJS) {
    }

    public final void checkTimeout() {
    }

    public final void reportProgress(final String progressMessage) {
    }

    public final void endLoad() {
    }

    public final void stopLoad(boolean printActualLoadTimeOnSuccess) {
    }

    public final <T> T runTimedWithRollback(final SideEffect rollback, final Supplier<T> action) {
        return action.get();
    }

    public final <T> T runTimed(final Supplier<T> action) {
        return action.get();
    }
}
