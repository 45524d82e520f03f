package com.lorvoria.editlive.model;

import com.lorvoria.editlive.model.table.TableManager;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** The editor's document as the plug-ins see it. */
public interface DocumentManager {
  /**
   * The charset's name as text.
   */
  String getCharset();

  Element getBodyElement();

  boolean idExistsInDocument(String idString);

  Element getCharacterElement(int pos);

  Element getParagraphElement(int pos);

  ElementNavigator getElementNavigator(Element e);

  ElementInfo getElementInfo(Element e);

  /**
   * The Swing document behind this view.
   */
  Document getDocument();

  TableManager getTableManager();

  /** The document's style rules as written into its HTML. */
  String getStyles();

  Element getElementById(String id);

  /** "true" when the host gets only the body back. */
  String getReturnBodyOnly();

  boolean isHeadIncluded();

  HTML.Tag getDeclaredCustomTag(String name);

  String getBaseURL();

  Element getFirstChildElementByTag(Element e, HTML.Tag tag);
}
