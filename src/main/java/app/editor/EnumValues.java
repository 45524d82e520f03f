package app.editor;

/** Reads config values into enums whose constants carry their config names. */
public final class EnumValues {

  private EnumValues() {
  }

  /** The constant whose value is the given text, in any case; the fallback when none is. */
  public static <E extends Enum<E> & StringValued> E parse(final Class<E> type, final String value, final E fallback) {
    if (value != null) {
      for (final E constant : type.getEnumConstants()) {
        // Only the given value is trimmed, not the constants' values: " Foo " matches "foo". The
        // first match in declaration order wins.
        if (constant.getValue().equalsIgnoreCase(value.trim())) {
          return constant;
        }
      }
    }
    return fallback;
  }
}
