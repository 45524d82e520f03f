/*
 * Fixes leading arguments of consumers and functions. The results are SideEffect, Supplier,
 * Function or Consumer values that call the original later with the stored values. The
 * two-argument cases go through the raw-typed BindFirst helpers, which is why unchecked warnings
 * are suppressed for the whole class.
 */
package app.editor;

@SuppressWarnings("unchecked")
public final class Partials {

  public static <A> SideEffect bindConsumer(final Consumer<A> consumer, final A a) {
    return new SideEffect() {
      @Override
      public final void runEffect() {
        consumer.consume(a);
      }
    };
  }

  public static <A, B> Supplier<B> bindFunction(final Function<A, B> function, final A a) {
    return new Supplier<B>() {
      @Override public final B get() {
        return function.apply(a);
      }
    };
  }

  public static <A, B> SideEffect bindBiConsumer(final BiConsumer<A, B> consumer, final A a, final B b) {
    return new SideEffect() {
      @Override
      public final void runEffect() {
        consumer.consume(a, b);
      }
    };
  }

  public static <A, B, C> Function<B, C> bindBiFunction(final BiFunction<A, B, C> fn, final A a) {
    return new BindFirstFunction(fn).apply(a);
  }

  public static <A, B> Consumer<B> bindSecondConsumer(final BiConsumer<A, B> consumer, final A a) {
    // Fixes a as the consumer's first argument; each consume of the returned consumer supplies the
    // second.
    return new BindFirstConsumer(consumer).apply(a);
  }

  public static <A, B, C, X extends Throwable> ThrowingFunction<B, C, X> bindThrowingBiFunction(final ThrowingBiFunction<A, B, C, X> fn, final A a) throws X {
    // Binding calls nothing in fn, so X can arise only later, when the returned function is
    // applied.
    return new BindFirstThrowingFunction(fn).apply(a);
  }

}
