package app.editor;

/**
 * An equality test written as equivalent; it serves as an Equality too.
 */
public abstract class Equivalence<T> implements Equality<T> {

  public abstract boolean equivalent(T a, T b);

  /**
   * The short name Optional.equals calls.
   */
  public final boolean eq(final T a, final T b) {
    return equivalent(a, b);
  }

  @Override
  public final boolean areEqual(final T a, final T b) {
    // eq and areEqual both go to equivalent, so a subclass defines equality in one place.
    return equivalent(a, b);
  }
}
