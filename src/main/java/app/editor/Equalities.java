package app.editor;

/**
 * Ready-made equalities.
 */
public final class Equalities {

  private Equalities() {
  }

  /**
   * Compares with equals, as Equivalences.defaultEquivalence does.
   */
  public static <T> Equality<T> natural() {
    // Two nulls are equal; a null and a value are not.
    return Equivalences.<T>defaultEquivalence();
  }
}
