package com.lorvoria.collections;

import java.util.TreeSet;

/**
 * A set of strings that ignores case; a string keeps the case it was first added with.
 */
public final class CaseInsensitiveSet extends TreeSet<String> {

  public CaseInsensitiveSet() {
    // Order and equality follow CASE_INSENSITIVE_ORDER: adding "ABC" after "abc" changes nothing.
    // Null is rejected.
    super(String.CASE_INSENSITIVE_ORDER);
  }
}
