package com.lorvoria.editlive.java2.editor;

/** How a dialog's OK and Cancel buttons are laid out. */
public enum ButtonPanelStyle {
  /** At the trailing edge, in the order of the platform. */
  DEFAULT
}
