package com.lorvoria.editlive.java2.editor;

import java.io.File;

/** A local file the user chose to open, with its text. */
public final class FileSelection {

  public final File file;
  public final String content;

  /**
   * Keeps both as given; neither is checked for null.
   */
  public FileSelection(final File file, final String content) {
    this.file = file;
    this.content = content;
  }
}
