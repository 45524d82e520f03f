package com.lorvoria.editlive.java2.editor;

/**
 * The key bindings every editing pane gets (shortcut+Tab and shortcut+Shift+Tab move the focus
 * on): {@link FocusKeyBindings#install} under the name the code view uses.
 */
public final class KeymapBindings extends FocusKeyBindings {

  private KeymapBindings() {
  }
}
