package com.lorvoria.editlive.view.style;

/** What plugins may do to the document's styles: add a style for this session and have the views restyled. */
public interface StyleManager {
  /** Adds the rule (e.g. name ".note", value "color: red") to the document's styles, not to the saved page. */
  void addTemporaryStyle(String name, String value);

  /** Restyles the whole document. */
  void notifyOfStyleChanges();

  /** Restyles the text from offset for len characters. */
  void notifyOfStyleChanges(int offset, int len);
}
