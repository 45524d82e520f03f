package com.lorvoria.editlive.java2.editor;

import javax.swing.text.DefaultStyledDocument;

/**
 * Accepts element specs for a document.
 */

public interface DocumentElementSink {

  /**
   * Inserts the element specs at the given offset into the document.
   *
   * @param offset position to insert at
   * @param elementSpecs element specs to insert
   */
  void insertElements(int offset, DefaultStyledDocument.ElementSpec[] elementSpecs);

  /**
   * Indicate the flush should occur.
   */
  void flush();
}
