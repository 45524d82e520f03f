package app.editor;

/**
 * Turns thrown exceptions into values.
 */
public final class ExceptionHandling {

  private ExceptionHandling() {
  }

  /**
   * The supplied value as good, or whatever it threw as bad.
   */
  public static <T> Either<Throwable, T> catching(final Supplier<T> supplier) {
    try {
      return Either.ofGood(supplier.get());
    } catch (final Throwable t) {
      return Either.ofBad(t);
    }
  }

  /**
   * A function that gives fallback, after handing the exception to handler, where f throws.
   */
  public static <A, B, X extends Exception> Function<A, B> uncheckedFunction(final ThrowingFunction<A, B, X> f,
                                                                          final B fallback,
                                                                          final Consumer<Throwable> handler) {
    return new Function<A, B>() {
      @Override
      public final B apply(final A a) {
        try {
          return f.apply(a);
        } catch (final Exception e) {
          handler.consume(e);
          return fallback;
        }
      }
    };
  }
}
