package com.lorvoria.editlive.java2.editor;

/** The focus keys of an editing pane: FocusKeyBindings.install under the code view's name. */
public final class KeymapBindings extends FocusKeyBindings {

  /**
   * Private, so no instance of this class can be made.
   */
  private KeymapBindings() {
  }
}
