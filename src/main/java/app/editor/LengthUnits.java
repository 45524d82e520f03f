package app.editor;

/** Utilities for working with length unit suffixes (px, %, em, etc.) in attribute values. */
public final class LengthUnits {

  /**
   * Returns the non-numeric suffix of a dimension string, or {@code "px"} if there is none.
   * For example, {@code getUnitSuffix("10em")} returns {@code "em"} and
   * {@code getUnitSuffix("10")} returns {@code "px"}.
   */
  public static String getUnitSuffix(final String dim) {
    // Scans back to the last digit and treats what follows as the unit. For example, "12.5em"
    // gives "em" and "40" gives "px".
    int index = dim.length();
    for (int i = index - 1; i >= 0; i--) {
      if (Character.isDigit(dim.charAt(i))) {
        index = i + 1;
        break;
      }
    }
    final String unit = dim.substring(index);
    return unit.isEmpty() ? "px" : unit;
  }

  /**
   * Strips the given unit suffix from a dimension string if the string ends with it; otherwise
   * the string is returned unchanged.
   */
  public static String stripSuffix(final String dim, final String suffix) {
    // Only a trailing match is removed, so stripSuffix("50%", "%") gives "50".
    return dim.endsWith(suffix) ? dim.substring(0, dim.length() - suffix.length()) : dim;
  }
}
