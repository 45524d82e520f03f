package app.editor;

import java.util.Locale;

/** The line style of a CSS border or outline; EMPTY while none is set. */
public enum LineStyle {
  /**
   * The order of the constants is the numbering of code(): EMPTY -1, NONE 0, up to OUTSET 9.
   * Reordering changes the codes.
   */
  EMPTY(""),
  NONE("none"),
  HIDDEN("hidden"),
  DOTTED("dotted"),
  DASHED("dashed"),
  SOLID("solid"),
  DOUBLE("double"),
  GROOVE("groove"),
  RIDGE("ridge"),
  INSET("inset"),
  OUTSET("outset");

  /** The CSS keyword of the style. */
  public final String keyword;

  LineStyle(final String keyword) {
    this.keyword = keyword;
  }

  /** The style a CSS keyword names (case ignored); EMPTY for null or any other text. */
  public static LineStyle parse(final String keyword) {
    if (keyword != null) {
      // An English lower case keeps the keywords with 'I' matching in any default locale; " Solid
      // " gives SOLID.
      final String key = keyword.trim().toLowerCase(Locale.ENGLISH);
      for (final LineStyle style : values()) {
        // EMPTY's "" is skipped, so blank text falls through to EMPTY.
        if (style != EMPTY && style.keyword.equals(key)) {
          return style;
        }
      }
    }
    return EMPTY;
  }

  /** The style number a BorderSpec holds: -1 for EMPTY (not set), 0 for none, then in list order. */
  public int code() {
    // SOLID, ordinal 5, gives 4.
    return ordinal() - 1;
  }
}
