/*
 * Void two-argument action adapted to PairCallback; apply runs consume, then returns
 * Unit.INSTANCE.
 */
package app.editor;

public abstract class BiConsumer<A, B> implements PairCallback<A, B> {

  @Override
  public final Unit apply(A a, B b) {
    consume(a, b);
    return Unit.INSTANCE;
  }

  public abstract void consume(A a, B b);

}
