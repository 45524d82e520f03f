package app.editor;

/**
 * Constant, identity and adapting functions.
 */
public final class Functions2 {

  private Functions2() {
  }

  /**
   * Ignores its arguments and returns value; it serves as a one- or a two-argument function.
   */
  public static <A, C, B> Constant<A, C, B> constant(final B value) {
    // C is the ignored second argument, so one Constant serves as both Function and BiFunction.
    return new Constant<A, C, B>(value);
  }

  /**
   * A new function object per call; it returns its argument unchanged, null included.
   */
  public static <A> Function<A, A> identity() {
    return new Function<A, A>() {
      @Override
      public final A apply(final A a) {
        return a;
      }
    };
  }

  /**
   * Applies the first argument, a function, to the second.
   */
  public static <T> BiFunction<Function<T, Unit>, T, Unit> applier() {
    return new BiFunction<Function<T, Unit>, T, Unit>() {
      @Override
      public final Unit apply(final Function<T, Unit> f, final T t) {
        return f.apply(t);
      }
    };
  }

  /**
   * Views a supplier as a throwing one that throws no checked exception.
   */
  public static <B> ThrowingSupplier<B, RuntimeException> toThrowing(final Supplier<B> supplier) {
    // With RuntimeException as the bound, callers of get need no try block.
    return new ThrowingSupplier<B, RuntimeException>() {
      @Override
      public final B get() {
        return supplier.get();
      }
    };
  }

  /**
   * The function of constant.
   */
  public static final class Constant<A, C, B> implements Function<A, B>, BiFunction<A, C, B> {
    /**
     * Held as given and returned on every call, even when it is null.
     */
    private final B value;

    private Constant(final B value) {
      this.value = value;
    }

    @Override
    public B apply(final A a) {
      return value;
    }

    @Override
    public B apply(final A a, final C c) {
      return value;
    }
  }
}
