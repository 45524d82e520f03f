/*
 * Provides one shared Function that calls toString, so a null argument throws.
 */
package app.editor;

public final class ToStrings  {
    private static Function<Object, String> TO_STRING = new Function<Object, String>() {
        public final String apply(Object obj) {
            return obj.toString();
        }
    };

    public static <T> Function<T, String> toStringFunction() {
        // The cast through a wildcard is needed because Function<Object, String> cannot be cast to
        // Function<T, String> directly.
        return (Function<T, String>) (Function<?, String>) TO_STRING;
    }
}
