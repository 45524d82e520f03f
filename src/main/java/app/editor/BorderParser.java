package app.editor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/** Reads CSS border values: the shorthand "1px solid red", line style keywords and widths. */
public final class BorderParser {
  /** Turns CSS text into the value objects Swing's box painter reads. */
  private static final StyleSheet CSS_VALUES = new StyleSheet();

  private BorderParser() {
  }

  /** A border shorthand as Swing CSS values. */
  public static final class Parts {
    private final Object width;

    private Parts(final Object width) {
      this.width = width;
    }

    /** The border width value (CSS "medium" when the shorthand gives none or cannot be read). */
    public Object width() {
      return width;
    }
  }

  /** The parts of a border shorthand such as "2px dashed #ccc", as Swing keeps them for a side. */
  public static Parts parse(final String border) {
    final SimpleAttributeSet parts = new SimpleAttributeSet();
    // Swing's sheet splits the shorthand into the top-side longhands; the top side only serves as
    // a slot to read the width back.
    CSS_VALUES.addCSSAttribute(parts, CSS.Attribute.BORDER_TOP, border);
    // A shorthand without a width, or one Swing cannot read, gets "medium" so width() is never
    // null.
    if (!parts.isDefined(CSS.Attribute.BORDER_TOP_WIDTH)) {
      CSS_VALUES.addCSSAttribute(parts, CSS.Attribute.BORDER_TOP_WIDTH, "medium");
    }
    return new Parts(parts.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH));
  }

  /**
   * The width, style and colour of a border shorthand; parts it does not give are -1 or null.
   *
   * @throws IllegalArgumentException for a word that is no width, line style or colour
   */
  public static BorderSpec parseBorder(final String border) {
    // -1 and null mark parts the shorthand does not give.
    int width = -1;
    int style = -1;
    Color color = null;
    // Each word is tried as a line style, then a width, then a colour. A later word of the same
    // kind replaces an earlier one: "2px dashed #ccc" gives width 2, dashed and the colour.
    for (final String word : words(border)) {
      final LineStyle lineStyle = LineStyle.parse(word);
      final int size;
      if (lineStyle != LineStyle.EMPTY) {
        style = lineStyle.code();
      } else if ((size = parseWidth(word).intValue()) != -1) {
        width = size;
      } else if ((color = CssColorParser.parseColor(word)) == null) {
        throw new IllegalArgumentException("Not a border value: " + word);
      }
    }
    return BorderSpec.of(width, style, color);
  }

  /** The style number of a line style keyword (see LineStyle.code()); -1 for any other text. */
  public static Integer parseStyle(final String style) {
    // Any case and unknown text are left to LineStyle.parse.
    return Integer.valueOf(LineStyle.parse(style).code());
  }

  /** A border width in pixels: thin 1, medium 3, thick 5 or a length; -1 when it is none of these. */
  public static Integer parseWidth(final String width) {
    // Keywords match in any case and ignoring surrounding spaces.
    final String value = width.trim().toLowerCase(Locale.ENGLISH);
    if ("thin".equals(value)) {
      return Integer.valueOf(1);
    } else if ("medium".equals(value)) {
      return Integer.valueOf(3);
    } else if ("thick".equals(value)) {
      return Integer.valueOf(5);
    }
    final CssLength length = CssLength.parse(value);
    // A percentage gives -1, as a border width cannot be one; other lengths are rounded, so
    // "1.6px" gives 2.
    return Integer.valueOf(length == null || length.isPercentage() ? -1 : Math.round(length.getValue(0)));
  }

  /** The words of a value split at white space outside brackets, so "rgb(1, 2, 3)" stays one word. */
  private static List<String> words(final String value) {
    final List<String> words = new ArrayList<String>();
    final StringBuilder word = new StringBuilder();
    int depth = 0;
    for (final char c : value.toCharArray()) {
      // White space splits words only outside brackets; runs of it give no empty words.
      if (Character.isWhitespace(c) && depth == 0) {
        if (word.length() > 0) {
          words.add(word.toString());
          word.setLength(0);
        }
        continue;
      }
      // Brackets are counted, so nested ones such as "rgb(calc(1), 2, 3)" stay in one word.
      depth += c == '(' ? 1 : c == ')' ? -1 : 0;
      word.append(c);
    }
    if (word.length() > 0) {
      words.add(word.toString());
    }
    return words;
  }
}
