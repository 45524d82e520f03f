package app.editor;

/**
 * Casts that give an Optional, empty when the value is not of the type.
 */
public final class Optionals {

  private Optionals() {
  }

  /**
   * Empty for null and for a value of another type.
   */
  public static <T> Optional<T> castOptional(final Object value, final Class<T> type) {
    // isInstance is false for null, so null gives empty without a cast.
    return type.isInstance(value) ? Optional.of(type.cast(value)) : Optional.<T>empty();
  }

  public static <A, T> Function<A, Optional<T>> castFunction(final Class<T> type) {
    // Each call of apply casts afresh, so the function can be reused.
    return new Function<A, Optional<T>>() {
      @Override
      public final Optional<T> apply(final A value) {
        return castOptional(value, type);
      }
    };
  }

  /**
   * Null for null and for a value of another type.
   */
  public static <T> T castOrNull(final Object value, final Class<T> type) {
    return castOptional(value, type).orElseValue(null);
  }
}
