package app.editor;

/**
 * Adapts a void consume to Function, so apply always returns Unit.INSTANCE.
 */
public abstract class Consumer<A> implements Function<A, Unit> {

  @Override
  public final Unit apply(final A a) {
    consume(a);
    return Unit.INSTANCE;
  }

  public abstract void consume(final A a);

}
