package app.editor;

/**
 * Ready-made equivalences.
 */
public final class Equivalences {

  private Equivalences() {
  }

  /**
   * Compares with equals; two nulls are equivalent.
   */
  public static <T> Equivalence<T> defaultEquivalence() {
    return new Equivalence<T>() {
      @Override
      public final boolean equivalent(final T a, final T b) {
        // equals is called only on a non-null a, so a's equals decides.
        return a == null ? b == null : a.equals(b);
      }
    };
  }
}
