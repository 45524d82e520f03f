package com.lorvoria.editlive.mode;

/** The two views of the editor: the design view and the HTML code view. */
public enum EditorMode {
  /**
   * Only the design view gives the body a text direction.
   */
  DESIGN(true), CODE(false);

  private final boolean direct;

  EditorMode(final boolean direct) {
    this.direct = direct;
  }

  /** Whether source read into this view gets the editor's text direction on its body. */
  public final boolean shouldDirect() {
    return direct;
  }
}
