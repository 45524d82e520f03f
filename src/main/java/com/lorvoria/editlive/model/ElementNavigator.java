package com.lorvoria.editlive.model;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Moves from one element to its relatives. */
public interface ElementNavigator {
  /** The sibling before the element, or null. */
  Element getPreviousSibling();

  /** The nearest enclosing element with the tag, or null. */
  Element getAncestorWithTag(HTML.Tag tag);
}
