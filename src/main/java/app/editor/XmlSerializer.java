package app.editor;

import java.io.OutputStream;

import org.w3c.dom.Node;

/** Writes a DOM node as XML text. */
public interface XmlSerializer {

  /**
   * Names the charset the next write uses for its bytes.
   */
  void setEncoding(String encoding);

  /** Writes the node, indented by the given number of spaces per level (0 for none). */
  void write(Node node, int indent, OutputStream out);
}
