package app.editor;

/** Lets fatal throwables through code that catches every Throwable. */
public final class FatalErrors {

    private FatalErrors() {
    }

    /**
     * Rethrows the virtual machine errors, thread deaths and linkage errors; returns for anything
     * else, null included.
     */
    public static void rethrowIfFatal(final Throwable error) {
        // These three Error types don't overlap, so the order of the tests doesn't matter. The
        // casts let them be thrown without a throws clause.
        if (error instanceof VirtualMachineError) {
            throw (VirtualMachineError) error;
        }
        if (error instanceof ThreadDeath) {
            throw (ThreadDeath) error;
        }
        if (error instanceof LinkageError) {
            throw (LinkageError) error;
        }
    }
}
