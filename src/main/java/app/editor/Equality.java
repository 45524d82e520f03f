package app.editor;

/**
 * A test of whether two values count as equal.
 */
public interface Equality<T> {

  /**
   * natural() accepts nulls on either side.
   */
  boolean areEqual(T a, T b);

}
