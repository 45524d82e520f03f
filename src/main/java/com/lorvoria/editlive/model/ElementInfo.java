package com.lorvoria.editlive.model;

import javax.swing.text.html.HTML;

/** What a plug-in may ask of one element of the document. */
public interface ElementInfo {
  HTML.Tag getTag();

  boolean isUnknownCustomTag();

  boolean isScriptTag();

  /** The attributes as written in the element's start tag. */
  String getAttributesAsString();

  /**
   * Reads the attribute as a number.
   */
  int getAttributeAsInt(HTML.Attribute attribute);
}
