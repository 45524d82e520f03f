package app.editor;

import java.awt.Color;

/** Writes colours as CSS hex text. */
public final class ColorFormat {

  private ColorFormat() {
  }

  /** The colour as "#rrggbb"; alpha is left out. */
  public static String toHex(final Color color) {
    // %02x writes each channel as two lowercase hex digits, padding with a zero: Color(255, 8, 0)
    // gives "#ff0800".
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  public static String format(final Color color) {
    return toHex(color);
  }
}
