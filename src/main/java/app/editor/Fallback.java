package app.editor;

/**
 * Predicates, that is functions to Boolean, and ways to combine them.
 */
public final class Fallback {

  private Fallback() {
  }

  /**
   * True for any value except a "false" in any case; so a missing setting counts as true.
   */
  public static final Function<Object, Boolean> INSTANCE = new Function<Object, Boolean>() {
    @Override
    public final Boolean apply(final Object value) {
      // String.valueOf turns null into "null", so null counts as true. "FALSE" and Boolean.FALSE
      // count as false.
      return !"false".equalsIgnoreCase(String.valueOf(value));
    }
  };

  /**
   * True for values equal to the given one.
   */
  public static <T> Function<T, Boolean> orDefault(final T value) {
    return new Function<T, Boolean>() {
      @Override
      public final Boolean apply(final T t) {
        // A null value matches only null. Otherwise the value's equals decides.
        return value == null ? t == null : value.equals(t);
      }
    };
  }

  /**
   * The negation: true where the predicate is false.
   */
  public static <A, B extends Boolean> Function<A, Boolean> wrap(final Function<A, B> predicate) {
    return new Function<A, Boolean>() {
      @Override
      public final Boolean apply(final A a) {
        // A null result from the predicate throws NullPointerException when it is unboxed.
        return !predicate.apply(a).booleanValue();
      }
    };
  }

  /**
   * True where either is true; second is not asked when first is true.
   */
  public static <T> Function<T, Boolean> either(final Function<T, Boolean> first, final Function<T, Boolean> second) {
    return new Function<T, Boolean>() {
      @Override
      public final Boolean apply(final T t) {
        // A null result from first, or from second when it is asked, throws NullPointerException.
        return first.apply(t).booleanValue() || second.apply(t).booleanValue();
      }
    };
  }

  /**
   * True where both are true; second is not asked when first is false.
   */
  public static <T> Function<T, Boolean> both(final Function<T, Boolean> first, final Function<T, Boolean> second) {
    return new Function<T, Boolean>() {
      @Override
      public final Boolean apply(final T t) {
        // Here too, a null result that gets read throws NullPointerException.
        return first.apply(t).booleanValue() && second.apply(t).booleanValue();
      }
    };
  }
}
