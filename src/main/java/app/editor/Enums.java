package app.editor;

/**
 * Reads StringValued enum constants back from their strings.
 */
public final class Enums {

  private Enums() {
  }

  /**
   * The constant whose getValue equals the string exactly; empty for null or an unknown string.
   */
  public static <E extends Enum<E> & StringValued> Optional<E> parse(final Class<E> type, final String value) {
    for (final E constant : type.getEnumConstants()) {
      // Case matters and nothing is trimmed, unlike EnumValues.parse: "Foo" does not match "foo".
      // A null value matches nothing. When two constants share a value, the first wins.
      if (constant.getValue().equals(value)) {
        return Optional.of(constant);
      }
    }
    return Optional.empty();
  }

  public static <E extends Enum<E> & StringValued> Function<String, Optional<E>> parser(final Class<E> type) {
    return new Function<String, Optional<E>>() {
      @Override
      public final Optional<E> apply(final String value) {
        return parse(type, value);
      }
    };
  }
}
