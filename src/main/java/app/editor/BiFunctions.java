/*
 * Swaps the argument order of a two-argument function, so flip(f).apply(x, y) calls f.apply(y, x).
 */
package app.editor;

public final class BiFunctions {
    public static <A, B, C> BiFunction<B, A, C> flip(BiFunction<A, B, C> f) {
        return new BiFunction<B, A, C>() {
            public final C apply(B b, A a) {
                return f.apply(a, b);
            }
        };
    }
}
