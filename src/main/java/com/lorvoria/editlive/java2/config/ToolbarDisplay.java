/*
 * Toolbar display modes, where each constant's string value matches its name and docked is the
 * default used when the setting does not parse.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.StringValued;

public enum ToolbarDisplay implements StringValued {
  floating("floating"), docked("docked");

  public static final ToolbarDisplay DEFAULT = ToolbarDisplay.docked;

  private final String value;

  ToolbarDisplay(final String value) {
    this.value = value;
  }

  @Override
  public final String getValue() {
    return value;
  }
}
