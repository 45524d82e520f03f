package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins lists, or the contents of a list of iterables such as Optionals, into one new list.
 */
public final class ListFlattener {

  private ListFlattener() {
  }

  /**
   * The elements of each inner iterable, in order; an empty Optional adds nothing.
   */
  public static <T, I extends Iterable<T>> List<T> flatten(final List<I> iterables) {
    // Always a new list, even when the input is empty; the inner iterables are only read.
    final List<T> result = new ArrayList<T>();
    for (final I items : iterables) {
      for (final T item : items) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * Safe because the varargs array is only iterated, never stored or written.
   */
  @SafeVarargs
  public static <T> List<T> flatten(final List<T>... lists) {
    final List<T> result = new ArrayList<T>();
    for (final List<T> list : lists) {
      result.addAll(list);
    }
    return result;
  }

  public static <T> List<T> concat(final List<T> first, final List<T> second) {
    return flatten(first, second);
  }
}
