package app.editor;

/**
 * A mutable reference to one value, for state that anonymous classes share.
 */
public final class Cell<T> {

  /**
   * Not synchronized; the value may be null, and of(null) holds the same as empty().
   */
  private T value;

  private Cell(final T value) {
    this.value = value;
  }

  public static <T> Cell<T> of(final T value) {
    return new Cell<T>(value);
  }

  /**
   * Holds null until set.
   */
  public static <T> Cell<T> empty() {
    return new Cell<T>(null);
  }

  public T get() {
    return value;
  }

  public void set(final T value) {
    this.value = value;
  }
}
