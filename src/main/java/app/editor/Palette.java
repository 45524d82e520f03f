package app.editor;

import java.awt.Color;

/** Colours of the editor's panels. */
public final class Palette {
  /** The line around text areas and lists. */
  public static final Color BORDER = new Color(171, 173, 179);

  /**
   * Only holds constants.
   */
  private Palette() {
  }
}
