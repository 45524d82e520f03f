package app.editor;

import java.util.Enumeration;
import java.util.Vector;

/** The members of a WebDAV collection, as its last listing gave them. */
public final class ResourceCollection {

  /** The members, in the order of the server's answer. */
  public final Vector<Registry2> items = new Vector<Registry2>();

  public Enumeration<Registry2> elements() {
    return items.elements();
  }
}
