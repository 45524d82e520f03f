package com.lorvoria.editlive.java2.editor;

import app.editor.Platform2;
import app.editor.Editor;

public final class DialogConstants {

  /**
   * A single shared instance, created when the class loads.
   */
  public static final Editor defaults = Platform2.create();

}
