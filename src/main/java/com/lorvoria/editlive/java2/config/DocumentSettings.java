package com.lorvoria.editlive.java2.config;

import app.editor.CaseInsensitiveMap;
import app.editor.DomNodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads the config document by dotted paths of element names, matched without regard to case from
 * the root element down: "htmlFilter.outputXHTML" is the attribute outputXHTML of the htmlFilter
 * element. An item's map holds its attributes and, under "xmlid", its element name.
 */
public final class DocumentSettings {
  private final Element root;

  public DocumentSettings(final Document document) {
    this.root = document.getDocumentElement();
  }

  public Element root() {
    return root;
  }

  /** The element at the path, or null. */
  public Node getNode(final String path) {
    // Split on literal dots; the regex needs the escape because a bare dot matches any character.
    return find(path.split("\\."), 0, root, null);
  }

  /** The attribute that the last part of the key names, on the element of the rest, or null. */
  public String getValue(final String key) {
    final int dot = key.lastIndexOf('.');
    // A key without a dot names an attribute of the root itself: "version" reads the root's
    // version attribute.
    final Element element = dot < 0 ? root : (Element) getNode(key.substring(0, dot));
    return element == null ? null : attribute(element, key.substring(dot + 1));
  }

  /** The trimmed text of the element at the path, or null. */
  public String getText(final String path) {
    final Node node = getNode(path);
    // getTextContent joins the text of all descendants before the trim.
    return node == null ? null : node.getTextContent().trim();
  }

  /** The maps of the child elements of the element at the path; empty when there is none. */
  public List<Map<String, String>> findItems(final String path) {
    return items(getNode(path));
  }

  /** The maps of the child elements of the item at the path whose name attribute is id. */
  public List<Map<String, String>> getItems(final String path, final String id) {
    return items(getNodeWithAttribute(path, id));
  }

  /**
   * The element at the path whose name attribute is the given value. A part of the path matches
   * a child by its element name or by its name attribute, so "menuBar.format.subMenu" finds a
   * subMenu under the menu named format.
   */
  public Node getNodeWithAttribute(final String path, final String name) {
    return find(path.split("\\."), 0, root, name);
  }

  /**
   * Depth-first: the first match in document order wins, and a dead end goes back to try the next
   * matching sibling.
   */
  private static Node find(final String[] parts, final int index, final Element at, final String name) {
    if (index == parts.length) {
      // With a name, only the element at the end of the path must carry it; earlier parts may
      // match by element name or name attribute.
      return name == null || name.equalsIgnoreCase(attribute(at, "name")) ? at : null;
    }
    for (final Node child : DomNodes.iterateChildNodes(at)) {
      if (child.getNodeType() == Node.ELEMENT_NODE && matches((Element) child, parts[index], name != null)) {
        final Node found = find(parts, index + 1, (Element) child, name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static boolean matches(final Element element, final String part, final boolean byName) {
    // Matching by name attribute applies only when a name is sought, so plain paths match element
    // names only.
    return element.getNodeName().equalsIgnoreCase(part) || byName && part.equalsIgnoreCase(attribute(element, "name"));
  }

  /**
   * Attribute names compare without case, which Element.getAttribute would not do; the first match
   * wins.
   */
  private static String attribute(final Element element, final String name) {
    final NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      if (attributes.item(i).getNodeName().equalsIgnoreCase(name)) {
        return attributes.item(i).getNodeValue();
      }
    }
    return null;
  }

  private static List<Map<String, String>> items(final Node parent) {
    if (parent == null) {
      // An immutable empty list, so callers must not add to it.
      return Collections.emptyList();
    }
    final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    for (final Node child : DomNodes.iterateChildNodes((Element) parent)) {
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      final CaseInsensitiveMap<String> item = new CaseInsensitiveMap<String>();
      final NamedNodeMap attributes = child.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        item.putIgnoreCase(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
      }
      // Put last, so an attribute named xmlid is overwritten by the element name.
      item.putIgnoreCase("xmlid", child.getNodeName());
      items.add(item);
    }
    return items;
  }
}
