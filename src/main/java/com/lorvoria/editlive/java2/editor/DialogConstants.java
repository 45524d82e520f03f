package com.lorvoria.editlive.java2.editor;

import app.editor.Platform2;
import app.editor.Editor;

public final class DialogConstants {

  /**
   * A single shared instance, created when the class loads.
   */
  public static final Editor defaults = Platform2.create();

  // The same instance under the names other callers read it by.
  public static final Editor editor = defaults;
  public static final Editor DEFAULT = defaults;
  public static final Editor MAC = defaults;
  public static final Editor EMBEDDED_MODE = defaults;
  public static final Editor BUTTON_ALIGNMENT = defaults;
  public static final Editor URL_FIX_SETTING = defaults;

}
