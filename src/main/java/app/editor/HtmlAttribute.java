/*
 * An immutable pair of two public final values, built through of or through the function from
 * pairFunction. Two pairs are equal when both components are equal, and either component may be
 * null.
 */
package app.editor;

import java.util.Objects;

/**
 * An immutable pair of two values; Pair and NamedEntry are names for the same thing.
 */
public class HtmlAttribute<A, B> {

  public final A first;
  public final B second;

  HtmlAttribute(final A first, final B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> HtmlAttribute<A, B> of(final A first, final B second) {
    return new HtmlAttribute<A, B>(first, second);
  }

  public static <A, B> BiFunction<A, B, HtmlAttribute<A, B>> pairFunction() {
    return new BiFunction<A, B, HtmlAttribute<A, B>>() {
      @Override
      public final HtmlAttribute<A, B> apply(final A a, final B b) {
        return of(a, b);
      }
    };
  }

  @Override
  public boolean equals(final Object o) {
    // Any HtmlAttribute can be compared, whatever its type arguments, because only the components
    // are checked.
    if (!(o instanceof HtmlAttribute)) {
      return false;
    }
    final HtmlAttribute<?, ?> that = (HtmlAttribute<?, ?>) o;
    return Objects.equals(first, that.first) && Objects.equals(second, that.second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
