package com.lorvoria.editlive.model;

import java.util.Collection;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** The images of the document as the plug-ins see them. */
public interface ImageManager {
  /** The selected image element, or null. */
  Element getImageElement();

  /** The elements whose attribute (of the tag's pair) names a local file, keyed by that file. */
  Map<String, Collection<Element>> getLocalFilesWithAttributes(Map<HTML.Tag, HTML.Attribute> tagsWithAttributes);
}
