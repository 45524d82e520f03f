package app.editor;

/** Binds values to consumers ahead of the call. */
public final class Bindings {

  private Bindings() {
  }

  /** A consumer that ignores what it is given and passes the bound value on instead. */
  public static <A> Consumer<Object> bindConsumer(final Consumer<A> consumer, final A value) {
    return new Consumer<Object>() {
      @Override
      public void consume(final Object ignored) {
        // The bound value is captured when the consumer is made, so every call passes the same
        // object.
        consumer.consume(value);
      }
    };
  }
}
