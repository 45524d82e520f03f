package app.editor;

/**
 * A Transform from NoArg, written as get.
 */
public abstract class Producer<T> implements Transform<NoArg, T> {

  public abstract T get();

  @Override
  public final T apply(final NoArg noArg) {
    // The argument is ignored, and every apply is one call to get.
    return get();
  }
}
