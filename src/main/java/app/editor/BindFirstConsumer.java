package app.editor;

/**
 * Raw-typed curry of a BiConsumer; each apply call returns a new BoundConsumer.
 */
final class BindFirstConsumer implements Function<Object, Consumer> {

  final BiConsumer consumer;

  BindFirstConsumer(final BiConsumer consumer) {
    this.consumer = consumer;
  }

  @Override
  public final Consumer apply(final Object first) {
    return new BoundConsumer(this, first);
  }

}
