package app.editor;

import org.w3c.dom.Element;

/** A WebDAV property of a resource, as a PROPFIND answer gives it: e.g. getcontentlength = 1024. */
public class Property {

  private final String name;
  private final String value;

  /** @param element the property's element inside a {@code DAV:prop} */
  public Property(final Element element) {
    // getLocalName is null for an element made without namespaces, so the tag name, prefix
    // included, is used.
    this.name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
    // getTextContent joins the text of all descendants before trimming.
    this.value = element.getTextContent().trim();
  }

  /** The local name, without namespace: "displayname". */
  public final String getName() {
    return name;
  }

  /** The text of the property, trimmed; "" for an empty one. */
  public final String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return name + '=' + value;
  }
}
