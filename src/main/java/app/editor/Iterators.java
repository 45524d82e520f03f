/*
 * Hands out iterators over no element or exactly one, both built by java.util.Collections.
 */
package app.editor;

import java.util.Collections;
import java.util.Iterator;

/**
 * Iterators over no element or one element.
 */
public final class Iterators {

  private Iterators() {
  }

  public static <T> Iterator<T> empty() {
    return Collections.<T>emptyIterator();
  }

  /**
   * A null value gives one null element.
   */
  public static <T> Iterator<T> singleton(final T value) {
    return Collections.singleton(value).iterator();
  }
}
