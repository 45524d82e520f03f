package app.editor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** The body of a 207 (Multi-Status) answer: one {@link ResponseBase} per {@code DAV:response}. */
public final class MultiStatusResponse {

  /** The WebDAV namespace. */
  public static final String DAV = "DAV:";

  private final List<ResponseBase> responses = new ArrayList<ResponseBase>();

  /** Reads a multistatus document. */
  public MultiStatusResponse(final InputStream body) throws IOException {
    final Element root;
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace-aware, so elements are matched by the DAV: namespace and local name whatever
      // prefix the server uses.
      factory.setNamespaceAware(true);
      // External entities and external DTDs are not loaded, so only the answer body itself is
      // parsed.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      root = factory.newDocumentBuilder().parse(body).getDocumentElement();
    } catch (final ParserConfigurationException | SAXException e) {
      throw new DavException("Unreadable multistatus answer: " + e.getMessage());
    }
    // The root must be DAV:multistatus. Any other document is refused rather than read as an empty
    // answer.
    if (!isDav(root, "multistatus")) {
      throw new DavException("Not a multistatus answer: " + root.getTagName());
    }
    // Only direct DAV:response children are read. Other elements are ignored.
    for (final Element response : children(root, "response")) {
      responses.add(new ResponseBase(response));
    }
  }

  public List<ResponseBase> getResponses() {
    // A read-only view that changes only if the list does.
    return Collections.unmodifiableList(responses);
  }

  /** One resource's answer: its href, status and the properties the server found for it. */
  public static final class ResponseBase implements PropertyContainer {

    private final String href;
    private final int statusCode;
    private final List<Property> properties = new ArrayList<Property>();

    ResponseBase(final Element response) {
      final List<Element> hrefs = children(response, "href");
      // Only the first href is read. A response with none gets "".
      this.href = hrefs.isEmpty() ? "" : hrefs.get(0).getTextContent().trim();
      final List<Element> status = children(response, "status");
      // A status on the response itself wins. Without one, the first propstat's status is used.
      int code = status.isEmpty() ? 0 : parseStatus(status.get(0).getTextContent());
      for (final Element propstat : children(response, "propstat")) {
        final List<Element> propstatStatus = children(propstat, "status");
        // A propstat with no status counts as 0, so its properties are left out.
        final int propCode = propstatStatus.isEmpty() ? 0 : parseStatus(propstatStatus.get(0).getTextContent());
        if (code == 0) {
          code = propCode;
        }
        // Properties the server could not give (404, 403) are left out.
        if (propCode >= 200 && propCode < 300) {
          for (final Element prop : children(propstat, "prop")) {
            for (Node n = prop.getFirstChild(); n != null; n = n.getNextSibling()) {
              if (n instanceof Element) {
                // DAV:resourcetype gets its own property type. Any other element, in any
                // namespace, becomes a plain Property.
                properties.add(isDav((Element) n, "resourcetype") ? new ResourceTypeProperty((Element) n)
                    : new Property((Element) n));
              }
            }
          }
        }
      }
      this.statusCode = code;
    }

    /** The href as the server wrote it, still URL-encoded, e.g. "/dav/my%20page.html". */
    public String getHref() {
      return href;
    }

    @Override
    public String getName() {
      return href;
    }

    /** The status of the response, else that of its first propstat; 0 when neither is given. */
    @Override
    public int getStatusCode() {
      return statusCode;
    }

    /** The properties found (those under a 2xx propstat). */
    public Collection<Property> getProperties() {
      return Collections.unmodifiableList(properties);
    }
  }

  /** The code of a status line: 200 for "HTTP/1.1 200 OK"; 0 when it has none. */
  static int parseStatus(final String line) {
    // A second word that is not a number, as in "HTTP/1.1 OK", also gives 0.
    final String[] parts = line.trim().split("\\s+");
    try {
      return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    } catch (final NumberFormatException e) {
      return 0;
    }
  }

  private static boolean isDav(final Element element, final String localName) {
    // An element with no namespace fails the first test, so the local name is never compared.
    return DAV.equals(element.getNamespaceURI()) && localName.equals(element.getLocalName());
  }

  private static List<Element> children(final Element parent, final String localName) {
    final List<Element> found = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && isDav((Element) n, localName)) {
        found.add((Element) n);
      }
    }
    return found;
  }
}
