package app.editor;

/**
 * Composition of Transforms.
 */
public final class FunctionUtil {

  private FunctionUtil() {
  }

  /**
   * Applies g first and then f, as Functions.compose does.
   */
  public static <A, B, C> Transform<A, C> compose(final Transform<B, C> f, final Transform<A, B> g) {
    // Composed once; every apply then reuses it, so "abc" through length then doubling gives 6.
    final Function<A, C> composed = Functions.compose(f, g);
    return new Transform<A, C>() {
      @Override
      public final C apply(final A a) {
        return composed.apply(a);
      }
    };
  }
}
