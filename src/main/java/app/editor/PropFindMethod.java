package app.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A PROPFIND request: the properties of a resource and, at depth 1, of its members. */
public final class PropFindMethod extends DavMethod {

  private final List<String> names;
  private final List<MultiStatusResponse.ResponseBase> responses =
      new ArrayList<MultiStatusResponse.ResponseBase>();

  /**
   * @param depth 0 for the resource alone, 1 with its members, more for the whole tree
   * @param names the DAV: properties asked for, e.g. "getcontentlength"; none asks for all
   */
  public PropFindMethod(final String url, final int depth, final Enumeration<String> names) {
    super("PROPFIND", url);
    // The enumeration is used up here, and later changes to its source are not seen.
    this.names = Collections.list(names);
    // Any depth other than 0 or 1, negative values included, is sent as "infinity", e.g. 2.
    setHeader("Depth", depth == 0 || depth == 1 ? String.valueOf(depth) : "infinity");
    setHeader("Content-Type", "text/xml; charset=utf-8");
  }

  /** Asks for all properties. */
  public PropFindMethod(final String url, final int depth) {
    this(url, depth, Collections.<String>emptyEnumeration());
  }

  /** Sends the header with the request, e.g. the one naming the dialog that browses. */
  public void setCredentials(final NamedValue header) {
    setHeader(header.getName(), header.getValue());
  }

  @Override
  protected byte[] getRequestBody() throws IOException {
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      final Document doc = factory.newDocumentBuilder().newDocument();
      // Every element uses the D prefix bound to the DAV namespace.
      final Element propfind = doc.createElementNS(MultiStatusResponse.DAV, "D:propfind");
      doc.appendChild(propfind);
      // With no names the body asks for all properties. Otherwise it names each one in a D:prop
      // element.
      if (names.isEmpty()) {
        propfind.appendChild(doc.createElementNS(MultiStatusResponse.DAV, "D:allprop"));
      } else {
        final Element prop = doc.createElementNS(MultiStatusResponse.DAV, "D:prop");
        propfind.appendChild(prop);
        for (final String name : names) {
          // Each name becomes an element name, so it must be a valid XML name.
          prop.appendChild(doc.createElementNS(MultiStatusResponse.DAV, "D:" + name));
        }
      }
      final Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // Matches the charset given in the Content-Type header.
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(doc), new StreamResult(out));
      return out.toByteArray();
    } catch (final ParserConfigurationException | TransformerException e) {
      // Builder and transformer failures are reported as IOException, the one exception the caller
      // handles.
      throw new IOException("Cannot write the PROPFIND body", e);
    }
  }

  @Override
  protected void readResponse(final byte[] body) throws IOException {
    // Cleared first so an earlier answer's resources never stay behind.
    responses.clear();
    // Only a non-empty 207 multistatus body is parsed, and any other answer leaves no resources.
    if (getStatusCode() == 207 && body.length > 0) {
      responses.addAll(new MultiStatusResponse(new ByteArrayInputStream(body)).getResponses());
    }
  }

  /** The resources of a 207 answer; none for any other answer. */
  public Enumeration<MultiStatusResponse.ResponseBase> getResponses() {
    return Collections.enumeration(responses);
  }

  /** The properties found for the href, as the answer wrote it; none when it is not in the answer. */
  public Collection<Property> getPropertiesFor(final String href) {
    for (final MultiStatusResponse.ResponseBase response : responses) {
      // The href must match exactly as the server wrote it, e.g. with the same encoding and
      // trailing slash. The first match wins.
      if (response.getHref().equals(href)) {
        return response.getProperties();
      }
    }
    return Collections.emptyList();
  }
}
