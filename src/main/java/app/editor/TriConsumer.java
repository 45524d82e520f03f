package app.editor;

/**
 * Adapts a void three-argument consume to TriFunction; apply then returns Unit.INSTANCE.
 */
public abstract class TriConsumer<A, B, C> implements TriFunction<A, B, C, Unit> {

  public abstract void consume(final A a, final B b, final C c);

  @Override
  public final Unit apply(final A a, final B b, final C c) {
    consume(a, b, c);
    return Unit.INSTANCE;
  }

}
