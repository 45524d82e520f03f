package com.lorvoria.editlive.common;

import java.util.Map;

import javax.swing.text.Element;

/** A custom tag's view as its click listener sees it: the element and the tag's attributes. */
public interface CustomView {
  /** The attributes of the tag, asked of the editor. */
  Map<String, ?> getTagAttributes();

  /** Asks the editor to give the tag these attributes. */
  void setTagAttributes(Map<String, ?> attributes);

  /**
   * The element of the document this view stands for.
   */
  Element getElement();
}
