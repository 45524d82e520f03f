package app.editor;

/** Rethrows errors that are not to be handled where they are caught. */
public final class Errors {

    private Errors() {
    }

    public static void propagate(final Error error) {
        // Error is unchecked, so this needs no throws clause; the method never returns normally.
        throw error;
    }

    /**
     * A handler for the failure side of a fold: it rethrows unchecked throwables as they are and
     * wraps checked ones in a RuntimeException.
     */
    public static <T> Function<Throwable, T> defaultHandler() {
        return new Function<Throwable, T>() {
            @Override
            public T apply(final Throwable error) {
                // RuntimeException and Error go out as they are, keeping their type. Only checked
                // ones are wrapped.
                if (error instanceof RuntimeException) {
                    throw (RuntimeException) error;
                }
                if (error instanceof Error) {
                    throw (Error) error;
                }
                // The function never returns, so T only makes it fit the fold's type.
                throw new RuntimeException(error);
            }
        };
    }
}
