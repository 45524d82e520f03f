package app.editor;

import javax.swing.text.Element;

/** The reading direction of text, with its value for the HTML dir attribute. */
public enum TextDirection {
  LTR("ltr"),
  RTL("rtl");

  /** The value of the dir attribute. */
  public final String value;

  TextDirection(final String value) {
    this.value = value;
  }

  /** The direction named by a dir value (case ignored); empty for null or any other text. */
  public static Optional<TextDirection> parse(final String dir) {
    // Matches the dir value, such as "rtl", and not the constant name.
    for (final TextDirection direction : values()) {
      // equalsIgnoreCase is false for a null argument, so a null dir falls through to empty.
      if (direction.value.equalsIgnoreCase(dir)) {
        return Optional.of(direction);
      }
    }
    return Optional.empty();
  }

  /** True when the element's dir attribute, or the nearest one set on an ancestor, is rtl. */
  public static boolean isRightToLeft(final Element element) {
    return CaretPlacement.isRightToLeft(element);
  }
}
