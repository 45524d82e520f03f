package app.editor;

import org.w3c.dom.Element;

/** The {@code DAV:resourcetype} property, which tells a collection (folder) from a plain resource. */
public final class ResourceTypeProperty extends Property {

  private final boolean collection;

  public ResourceTypeProperty(final Element element) {
    super(element);
    // A DAV:collection element at any depth counts; a collection tag in another namespace does
    // not.
    this.collection = element.getElementsByTagNameNS(MultiStatusResponse.DAV, "collection").getLength() > 0;
  }

  public boolean isCollectionType() {
    return collection;
  }
}
