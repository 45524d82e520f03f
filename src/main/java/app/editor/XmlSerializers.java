/*
 * Builds XML serializers on the JDK transformer. Each serializer keeps its own encoding, set
 * through setEncoding and used on every later write. Each write omits the XML declaration and
 * indents only when asked.
 */
package app.editor;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/** Makes XML serializers on the JDK's transformer. */
public final class XmlSerializers {

  private XmlSerializers() {
  }

  public static XmlSerializer create() {
    return new XmlSerializer() {
      // Used until setEncoding replaces it.
      private String encoding = "UTF-8";

      @Override
      public void setEncoding(final String encoding) {
        this.encoding = encoding;
      }

      @Override
      public void write(final Node node, final int indent, final OutputStream out) {
        try {
          // A new transformer is made on each write, so no transformer state carries over between
          // calls.
          final Transformer transformer = TransformerFactory.newInstance().newTransformer();
          transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
          transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
          if (indent > 0) {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent width is set with the Apache xalan property, which the JDK transformer
            // reads.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
          }
          transformer.transform(new DOMSource(node), new StreamResult(out));
        } catch (TransformerException e) {
          // Failures surface as unchecked exceptions, so callers need not declare
          // TransformerException.
          throw new IllegalStateException("Cannot write XML", e);
        }
      }
    };
  }
}
