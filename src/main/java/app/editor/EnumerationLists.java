/*
 * Copies every remaining item, in iteration order, into a fresh ArrayList the caller owns.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Copies an Enumeration or an Iterable into a new list.
 */
public final class EnumerationLists {

  private EnumerationLists() {
  }

  public static List<Object> toList(final Enumeration<?> items) {
    final List<Object> result = new ArrayList<Object>();
    // Drains the enumeration, which cannot be rewound afterwards.
    while (items.hasMoreElements()) {
      result.add(items.nextElement());
    }
    return result;
  }

  public static <T> List<T> toList(final Iterable<T> items) {
    final List<T> result = new ArrayList<T>();
    for (final T item : items) {
      result.add(item);
    }
    return result;
  }
}
