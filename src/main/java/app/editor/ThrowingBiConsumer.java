/*
 * Two-argument action that may throw X, adapted to ThrowingBiFunction; apply runs consume, then
 * returns Unit.INSTANCE.
 */
package app.editor;

public abstract class ThrowingBiConsumer<A, B, X extends Throwable> implements ThrowingBiFunction<A, B, Unit, X> {

  public abstract void consume(A a, B b) throws X;

  @Override
  public final Unit apply(A a, B b) throws X {
    consume(a, b);
    return Unit.INSTANCE;
  }

}
