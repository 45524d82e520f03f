package com.lorvoria.editlive.java2.editor;

/** The side of the editor that format toggles write through: the document modifier of the design pane. */
public interface EditorStyles {
  /**
   * Implementations return the design pane's modifier that toggles write through.
   */
  DocumentModifier getDocumentModifier();
}
