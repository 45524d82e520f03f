/*
 * Holds three values fixed at construction and made only through of. Equality and the hash code
 * compare all three positions with Objects.equals and Objects.hash, so null parts are allowed, and
 * toString prints them in parentheses.
 */
package app.editor;

import java.util.Objects;

/**
 * An immutable group of three values.
 */
public final class Triple<A, B, C> {

  public final A first;
  public final B second;
  public final C third;

  private Triple(final A first, final B second, final C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static <A, B, C> Triple<A, B, C> of(final A first, final B second, final C third) {
    return new Triple<A, B, C>(first, second, third);
  }

  @Override
  public boolean equals(final Object o) {
    // Type arguments are erased at run time, so triples with equal parts are equal whatever their
    // declared types. Null is not an instance, so it gives false.
    if (!(o instanceof Triple)) {
      return false;
    }
    final Triple<?, ?, ?> that = (Triple<?, ?, ?>) o;
    return Objects.equals(first, that.first) && Objects.equals(second, that.second)
        && Objects.equals(third, that.third);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second, third);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ", " + third + ")";
  }
}
