/*
 * Consumer that passes its stored first argument and each consumed value to the outer
 * BindFirstConsumer's two-argument consumer.
 */
package app.editor;

final class BoundConsumer extends Consumer<Object> {

  private BindFirstConsumer outer;
  private Object bound;

  BoundConsumer(final BindFirstConsumer outer, final Object bound) {
    this.outer = outer;
    this.bound = bound;
  }

  @Override
  public final void consume(final Object a) {
    outer.consumer.apply(bound, a);
  }

}
