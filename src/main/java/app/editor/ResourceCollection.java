package app.editor;

import java.util.Enumeration;
import java.util.Vector;

/** The members of a WebDAV collection, as its last listing gave them. */
public final class ResourceCollection {

  /** The members, in the order of the server's answer. */
  public final Vector<DavResource> items = new Vector<DavResource>();

  /**
   * Enumerates the live vector, not a copy.
   */
  public Enumeration<DavResource> elements() {
    return items.elements();
  }
}
