package app.editor;

import java.awt.Color;

/** Small helpers for colours. */
public final class ColorUtils {

  private ColorUtils() {
  }

  /** The first colour that is not null, or null when all are. */
  public static Color firstNonNull(final Color... colors) {
    // The colours are checked in the order given. With no arguments the result is null.
    for (final Color color : colors) {
      if (color != null) {
        return color;
      }
    }
    return null;
  }
}
