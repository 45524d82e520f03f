/*
 * Immutable pair of two flags. It is built only through the static factories, and two pairs are
 * equal when both flags match.
 */
package app.editor;

public final class BooleanPair {
  private final boolean first;
  private final boolean second;

  private BooleanPair(final boolean first, final boolean second) {
    this.first = first;
    this.second = second;
  }

  public static BooleanPair of(final boolean first, final boolean second) {
    return new BooleanPair(first, second);
  }

  public final boolean getFirst() {
    return first;
  }

  public final boolean getSecond() {
    return second;
  }

  public static BooleanPair neither() {
    return of(false, false);
  }

  public static BooleanPair both() {
    return of(true, true);
  }

  /**
   * Returns a new pair rather than changing this one; the first flag is carried over unchanged.
   */
  public final BooleanPair withSecond(final boolean second) {
    return of(this.first, second);
  }

  /**
   * Only another BooleanPair holding the same two flags is equal; null and other types give false.
   */
  public final boolean equals(final Object o) {
    return o instanceof BooleanPair
      && first == ((BooleanPair) o).first
      && second == ((BooleanPair) o).second;
  }
}
