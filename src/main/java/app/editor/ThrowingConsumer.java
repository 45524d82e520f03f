/*
 * Action that may throw C, adapted to ThrowingFunction; apply runs consume, then returns
 * Unit.INSTANCE.
 */
package app.editor;

public abstract class ThrowingConsumer<A, C extends Throwable> implements ThrowingFunction<A, Unit, C> {

  public abstract void consume(A a) throws C;

  @Override
  public final Unit apply(final A a) throws C {
    consume(a);
    return Unit.INSTANCE;
  }

}
