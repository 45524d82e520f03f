package app.editor;

import java.util.Map;

/**
 * Parser for width values.
 */
public final class WidthParser {

  /**
   * Parse the width value.
   *
   * @param val a string with a width
   * @return a {@link WidthValue} containing the value
   */
  public static WidthValue parseWidth(final String val) {
    final WidthValue w;
    if (hasValue(val)) {
      final String unit = LengthUnits.getUnitSuffix(val);
      final String textValueWithoutUnit = LengthUnits.stripSuffix(val, unit);
      // State 2 marks an explicit value. For example, "50%" gives text "50" with unit "%", and
      // "120" gives "120" with unit "px".
      w = new WidthValue(2, textValueWithoutUnit, unit);
    } else {
      w = defaultWidth();
    }
    return w;
  }

  private static WidthValue defaultWidth() {
    // State 0 with empty text and "px" is used for both a missing and an empty value.
    return new WidthValue(0, "", "px");
  }

  /**
   * Parse a width attribute, which can represent width or height in tables, rows, cells and images, if and only if it
   * exists.
   *
   * @param data the data map
   * @param checkedName the key for a possible attribute "true"
   * @param valueName the key for a possible attribute with value
   * @return {@link WidthValue} containing the state
   */
  @SuppressWarnings("rawtypes")
  public static WidthValue parseWidthAttribute(final Map data, final String checkedName, final String valueName) {
    // State 1 is used when the checked flag is the string "true", and it wins over any value under
    // valueName.
    if ("true".equals(data.get(checkedName))) {
      return new WidthValue(1, "", "px");
    } else if (hasValue(data.get(valueName))) {
      return parseWidth(data.get(valueName).toString());
    } else {
      return defaultWidth();
    }
  }

  private static boolean hasValue(final Object dim) {
    // Non-string values pass this check and are later read through toString.
    return dim != null && !"".equals(dim);
  }
}
