/*
 * Combinators that build new Function, Consumer and BiFunction values from existing ones; nothing
 * is called until the result is applied.
 */
package app.editor;

public final class Functions {

  /**
   * Applies g first and then f to its result, so compose(f, g) applied to a gives f(g(a)).
   */
  public static <A, B, C> Function<A, C> compose(final Function<B, C> f,
                                                 final Function<A, B> g) {
    return new Function<A, C>() {
      public final C apply(A a) {
        return f.apply(g.apply(a));
      }
    };
  }

  /**
   * Each incoming A is converted by mapper before it reaches consumer.
   */
  public static <A, B> Consumer<A> contramap(final Consumer<B> consumer,
                                             final Function<A, B> mapper) {
    return new Consumer<A>() {
      @Override
      public final void consume(A a) {
        consumer.consume(mapper.apply(a));
      }
    };
  }

  /**
   * a goes to both g and f, and g's result becomes f's second argument.
   */
  public static <A, B, C, D> BiFunction<A, B, D> composeBi(final BiFunction<A, C, D> f,
                                                           final BiFunction<A, B, C> g) {
    return new BiFunction<A, B, D>() {
      public final D apply(A a, B b) {
        return f.apply(a, g.apply(a, b));
      }
    };
  }

}
