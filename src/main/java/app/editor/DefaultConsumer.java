package app.editor;

/**
 * Effects and consumers that do nothing, and adapters to them.
 */
public final class DefaultConsumer {

  private DefaultConsumer() {
  }

  /**
   * Does nothing; as a SideEffect it is also a Function from Unit to Unit.
   */
  public static final SideEffect INSTANCE = new SideEffect() {
    @Override
    public final void runEffect() {
    }
  };

  /**
   * This is the same object as INSTANCE, so == matches either name.
   */
  public static final SideEffect NO_OP = INSTANCE;

  /**
   * A three-argument consumer that does nothing.
   */
  public static <A, B, C> TriConsumer<A, B, C> get() {
    // Returns a new consumer on each call; it ignores its arguments, null included.
    return new TriConsumer<A, B, C>() {
      @Override
      public final void consume(final A a, final B b, final C c) {
      }
    };
  }

  /**
   * Runs the effect for every value and ignores the value.
   */
  public static <A> Consumer<A> of(final SideEffect effect) {
    return new Consumer<A>() {
      @Override
      public final void consume(final A a) {
        // The value, null or not, never reaches the effect.
        effect.runEffect();
      }
    };
  }

  /**
   * Calls the supplier each time the effect runs and drops its result.
   */
  public static SideEffect toSideEffect(final Supplier<?> supplier) {
    return new SideEffect() {
      @Override
      public final void runEffect() {
        // The supplier runs on every call, and its result is never kept.
        supplier.get();
      }
    };
  }

  /**
   * A throwing supplier that does nothing and never throws.
   */
  public static <T, C extends Throwable> ThrowingSupplier<Unit, C> throwing() {
    // T is unused. C only types the throws clause, since get never throws.
    return new ThrowingSupplier<Unit, C>() {
      @Override
      public final Unit get() {
        return Unit.INSTANCE;
      }
    };
  }

  /**
   * The override when there is one, else the default handler.
   */
  public static Consumer<Throwable> orDefault(final Consumer<Throwable> defaultHandler,
                                              final Consumer<Throwable> override) {
    // Only null counts as absent; a do-nothing override still replaces the default.
    return override != null ? override : defaultHandler;
  }
}
