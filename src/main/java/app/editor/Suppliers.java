package app.editor;

/**
 * Ready-made suppliers.
 */
public final class Suppliers {

  private Suppliers() {
  }

  /**
   * Gives the same value on every get.
   */
  public static <T> Supplier<T> constant(final T value) {
    return new Supplier<T>() {
      @Override
      public final T get() {
        // The captured reference itself is returned, so every caller shares one object, null
        // included.
        return value;
      }
    };
  }
}
