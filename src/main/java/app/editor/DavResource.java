/*
 * Represents one WebDAV resource and loads its properties and members with PROPFIND requests. The
 * public constructor calls init, which stores the URL and calls fetchProperties with a selector
 * for the property set. Each request is passed to DavAuthenticator, and its multistatus responses
 * go to applyChildren. applyChildren runs childMapper on each response: the response for this
 * resource's own path updates this object, and every other response becomes a new child that
 * shares readOnly and connection. The last recorded status, status text and challenge header stay
 * on the instance for callers, and the static credentials are shared by all instances.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public class DavResource extends DavResourceBase
{
       private static final Log LOG = LogFactory.getLog(DavResource.class);

    /**
     * Deepest depth already requested with selector 3; it starts at 0, so the first request at
     * depth 1 goes out and later ones at equal or lower depth are skipped.
     */
    private int depth;
    /**
     * Patterns that parseDate tries in order, keeping the first that parses; SimpleDateFormat is
     * not thread-safe, so parseDate locks each instance while it uses it.
     */
    private static SimpleDateFormat[] DATE_FORMATS = {
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
        new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US),
        new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
        new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US),
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US),
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'", Locale.US)};
    private static TimeZone GMT = TimeZone.getTimeZone("GMT");

    protected DavUrl url;
    private ResourceCollection children = new ResourceCollection();
    protected Store connection;
    /**
     * Shared by every instance; when set, doPropfind attaches it to each request before
     * authenticating.
     */
    public static NamedValue credentials;
    /**
     * Raised before a request and lowered after it; status and challenge header are copied from
     * the request only while it is still raised.
     */
    private boolean authPending;
    private boolean readOnly;
    private int statusCode = 0;
    private String statusText = "";
    /**
     * Formatted challenge header from the last recorded response: WWW-Authenticate, or
     * Proxy-Authenticate after a 407 in selector 5; null when the response had none.
     */
    private String server;
    private String proxyAuthenticate;
    private String displayName = "";
    private long contentLength;
    private String contentType = "";
    private long lastModified = 0;
    private ResourceTypeProperty resourceType;

    private final Transform<MultiStatusResponse.ResponseBase, Maybe<DavResource>> childMapper = new Transform<MultiStatusResponse.ResponseBase, Maybe<DavResource>>() {
      @Override
      public final Maybe<DavResource> apply(MultiStatusResponse.ResponseBase responseBase) {
        try {
          // The href is normalized and joined to this resource's scheme, host and port, so
          // server-relative hrefs resolve against this server.
          final DavUrl resourceUrl = new DavUrl(buildUrl(responseBase.getHref(), DavResource.this.url));
          final boolean isThis = DavResource.this.url.getPath().equals(resourceUrl.getPath());

          // A member's positive status overwrites this resource's status, not the child's.
          if(!isThis && responseBase.getStatusCode() > 0) {
            DavResource.this.setStatusCode(responseBase.getStatusCode());
          }

          final DavResource resource = isThis ? DavResource.this : newInstance();

          java.util.Iterator<Property> children = responseBase.getProperties().iterator();
          while(children.hasNext()) {
            final Property i = children.next();
            if(i.getName().equals("displayname")) {
              resource.displayName = i.getValue();

            } else if(i.getName().equals("getcontentlength")) {
              final String value = i.getValue();
              try {
                resource.contentLength = Long.parseLong(value);
              } catch(NumberFormatException e) {
                // an unparsable length leaves the previous value
              }
            } else if(i.getName().equals("resourcetype")) {
              // Kept as received; isCollection later asks it whether the resource is a collection.
              resource.resourceType = (ResourceTypeProperty) i;

            } else if(i.getName().equals("getcontenttype")) {
              resource.contentType = i.getValue();

            } else if(i.getName().equals("getlastmodified")) {
              Date date;
              // An unparsable date leaves lastModified at its previous value.
              if((date = parseDate(i.getValue())) != null) {
                resource.lastModified = date.getTime();
              }
            } else if(i.getName().equals("creationdate")) {
              Date date;
              if((date = parseDate(i.getValue())) != null) {
                final long creationDate = date.getTime();
              }
            } else if(i.getName().equals("getetag")) {
              final String etag = i.getValue();

            } else if(i.getName().equals("ishidden")) {
              final boolean isHidden = i.getValue().equals("1");

            } else if(i.getName().equals("iscollection")) {
              final boolean isCollection = i.getValue().equals("1");

            } else if(i.getName().equals("supportedlock")) {
              final String supportedLock = i.getValue();

            } else if(i.getName().equals("lockdiscovery")) {
            }
          }
          // Replaces any displayname property with a name decoded from the href.
          resource.setDisplayName(UrlDecoder.toDisplayName(DavUrl.parseUrl(responseBase.getHref())));
          if(!isThis) {
            // Selector 1 matches no case in fetchProperties, so a child sends no request of its
            // own; its fields come only from this response.
            resource.init(resourceUrl, 1, 0);
            resource.readOnly = DavResource.this.readOnly;
            resource.connection = DavResource.this.connection;

            return Maybe.some(resource);
          }
        } catch(IOException e) {
          // An I/O failure is logged, and that response yields no child.
          LOG.error(e);
        }

        return Maybe.none();
      }
    };


  static {
    for (int i=0; i<DATE_FORMATS.length; i++) {
      DATE_FORMATS[i].setTimeZone(GMT);
    }
  }

  /** for newInstance */
  private DavResource() {
  }

  public DavResource(DavUrl url) throws IOException {
    init(url, 3, 1);
  }

  /**
   * Returns the first successful parse across DATE_FORMATS, or null when no pattern matches.
   */
  private static Date parseDate(String value) {
    Date result = null;
    int i=0;
    while (result==null && i<DATE_FORMATS.length) {
      try {
        synchronized (DATE_FORMATS[i]) {
          result = DATE_FORMATS[i].parse(value);
        }
      }
      catch (ParseException e) {
      }
      ++i;
    }
    return result;
  }

  private void doPropfind(int depth, Vector<String> names) throws IOException {
    authPending = true;
    // Depth 0 asks for this resource only; depth 1 adds its immediate members.
    final PropFindMethod pm = new PropFindMethod(url.toString(), depth, names.elements());

    if(DavResource.credentials != null)
      pm.setCredentials(DavResource.credentials);
    DavAuthenticator.authenticate(pm);
    // Status and WWW-Authenticate header are recorded only while authPending is still true after
    // authentication.
    if(authPending) {
      setStatusCode(pm.getStatusCode());
      setServer(pm.getHeader("WWW-Authenticate"));
    }
    authPending = false;


    // Responses are applied whatever the status; an empty enumeration leaves children empty.
    applyChildren(pm.getResponses());
  }

      private void applyChildren(Enumeration<MultiStatusResponse.ResponseBase> responses) {
        // flatMapList keeps only the responses that childMapper maps to some, so the self response
        // and failed ones drop out.
        final Collection<DavResource> registries1 = Lists.flatMapList(r -> childMapper.apply(r).toOptional(), Collections.list(responses));
        // Children are replaced, not merged, so the list reflects only the latest response set.
        children.items.clear();
          for(DavResource resource : registries1) {
            children.items.add(ResourceWrapper.wrap(resource));
          }
      }

      private static String buildUrl(String path, DavUrl base) {
    path = UrlPaths.normalizePath(path);
    try {
      int port = base.getPort();
      return base.getScheme() +
          "://" +
          base.getHost() +
          (port == 80 ? "" : (":" + port)) +
          path;
    }
    catch (MalformedURLException e) {
      // Wrapped unchecked, so it is not caught by childMapper's IOException handler.
      throw new RuntimeException(e);
    }
  }

  /**
   * Parameter resource selects the property set: 2 display name, 3 common set, 4 full set, 5 a
   * request on the encoded file path. Any other value sends nothing.
   */
  private void init(DavUrl url, int resource, int depth) throws IOException {
    this.url = url;
    fetchProperties(resource, depth);
  }

  public final DavUrl getUrl() { return url; }

  public final String getHost() throws MalformedURLException { return url.getHost(); }

  public final String getDisplayName() { return displayName; }

  protected final void setDisplayName(String name) { this.displayName = name; }

  public final long getContentLength() { return contentLength; }

  public final ResourceTypeProperty getResourceType() { return resourceType; }

  /**
   * False when no resourcetype property has been received.
   */
  public final boolean isCollection() {
    if(resourceType == null || !resourceType.isCollectionType())
      return false;
    return true;
  }

  public final String getContentType() { return contentType; }

  public final long getLastModified() { return lastModified; }

  private void fetchProperties(int resource, int depth) throws IOException {
    switch (resource) {
      case 2: {
        final Vector names = new Vector();
        names.addElement("displayname");
        this.doPropfind(depth, names);
      }
      break;

      case 3: {
        synchronized (this) {
          // If an equal or deeper load already happened, the cached fields and children are kept;
          // e.g. a second getChildren returns without a request. depth is updated under the lock
          // before the request, so concurrent callers do not repeat it.
          if (this.depth >= depth) {
            // properties already loaded
            return;
          }
          this.depth = depth;
        }
        Vector names = new Vector();
        names.addElement("displayname");
        names.addElement("getcontentlength");
        names.addElement("getcontenttype");
        names.addElement("resourcetype");
        names.addElement("getlastmodified");
        names.addElement("lockdiscovery");
        this.doPropfind(depth, names);
      }
      break;

      case 4: {
        Vector names = new Vector();
        names.addElement("creationdate");
        names.addElement("displayname");
        names.addElement("getcontentlanguage");
        names.addElement("getcontentlength");
        names.addElement("getcontenttype");
        names.addElement("getetag");
        names.addElement("getlastmodified");
        names.addElement("lockdiscovery");
        names.addElement("resourcetype");
        names.addElement("source");
        names.addElement("supportedlock");
        this.doPropfind(depth, names);
      }
      break;

      case 5: {
        authPending = true;
        // Selector 5 sends the encoded file path rather than the full URL, and DavAuthenticator is
        // configured from connection first.
        String       urlWithUrlParams = url.getFilePath();
        final PropFindMethod pm = new PropFindMethod(
                UrlPaths.encodePath(urlWithUrlParams),
                depth);

        DavAuthenticator.getDefault().configure(null, null, connection);
        DavAuthenticator.authenticate(pm);

        if(authPending) {
          setStatusCode(pm.getStatusCode());
          // 407 means the proxy, not the server, wants credentials, so the proxy's challenge is
          // kept in server and proxyAuthenticate.
          if(statusCode == 407) {
            setServer(pm.getHeader("Proxy-Authenticate"));
            proxyAuthenticate = pm.getProxyAuthHeader();
          } else {
            setServer(pm.getHeader("WWW-Authenticate"));
          }
        }
        authPending = false;
        applyChildren(pm.getResponses());
      }
      break;

    }
  }


  public static void reset() {}

  public final String getStatusText() { return statusText; }

  public final int getStatusCode() { return statusCode; }

  private void setStatusCode(int status) {
    this.statusCode = status;
    // e.g. status 404 gives textOf(404) followed by " (404)".
    this.statusText = HttpStatusText.textOf(status)
            + " (" + status + ')';
  }

  private void setServer(NamedValue ph) { server = ph == null ? null : ph.format(); }

  public final String getServer() { return server; }

  public final String getProxyAuthenticate() { return proxyAuthenticate; }

  /** The value of the last answer's challenge header (see getServer); null when it had none. */
  public final String getAuthHeader() {
    // Drops everything up to the first colon and trims; with no colon, indexOf gives -1 and the
    // whole string is kept.
    return server == null ? null : server.substring(server.indexOf(':') + 1).trim();
  }

  /** An NTLM login names no realm: the challenge it answers is the server's host. */
  public final String getNtlmChallenge() throws MalformedURLException { return url.getHost(); }

  /** What names the proxy that asked for a login (see PropFindMethod.getProxyAuthHeader). */
  public final String getProxyAuthHeader() { return proxyAuthenticate; }

  public final ResourceCollection getChildren() throws IOException {
    // Loads the common properties at depth 1 first, which fills children; depth caching makes
    // repeat calls cheap.
    fetchProperties(3, 1);
    return children;
  }

  public final Enumeration<String> queryProperty(String name) throws IOException {
    final Vector names = new Vector();
    names.addElement(name);

    // Raised so the first response's status is recorded by fetchPropertyValues.
    authPending = true;
    return this.fetchPropertyValues(url.toString(), names);
  }

  private Enumeration<String> fetchPropertyValues(String url, Vector<String> names) throws IOException {
    // Depth 0: only this URL is queried, and the values of the first response's properties are
    // returned in order.
    final PropFindMethod pm = new PropFindMethod(url, 0, names.elements());
    DavAuthenticator.authenticate(pm);
    final Vector v = new Vector();
    final Enumeration e = pm.getResponses();
    // only the first response is read
    if(e.hasMoreElements()) {
      final PropertyContainer p = (PropertyContainer) e.nextElement();
      final String childUrl = p.getName();
      if(authPending && p.getStatusCode() > 0) {
        setStatusCode(p.getStatusCode());
      }

      authPending = false;
      java.util.Iterator<Property> children = pm.getPropertiesFor(childUrl).iterator();
      while(children.hasNext()) {
        v.addElement(children.next().getValue());
      }
    }
    return v.elements();
  }

  /**
   * Orders by host, then port, then collections before other resources, then path, then query (a
   * missing query first); any exception counts as equal.
   */
  private int compareToResource(DavResource res)
  {
     try
     {
       DavUrl resurl = res.url;
       String host1 = url.getHost();
       String host2 = resurl.getHost();

       if (!host1.equalsIgnoreCase(host2))
           return host1.compareTo(host2);

       int port1 = url.getPort();
       int port2 = resurl.getPort();

       if(port1 != port2)
           return (port1 < port2) ? -1 : 1;

            // collections first
       boolean coll1 = this.isCollection();
       boolean coll2 = res.isCollection();

       if(coll1 && !coll2)
           return -1;
       if(coll2 && !coll1)
           return 1;

       int pathCmp = url.getPath().compareTo(resurl.getPath());
       if(pathCmp != 0)
           return pathCmp;

       String query1 = url.getQuery();
       String query2 = resurl.getQuery();
       // e.g. a null query against "a" gives 0 - 1 = -1, and two null queries give 0.
       if(query1 == null || query2 == null)
           return (query1 == null ? 0 : 1) - (query2 == null ? 0 : 1);
       return query1.compareTo(query2);
     } catch(Exception _ex)
     {
       return 0;
     }
  }

  @Override
  public boolean equals(Object object)
  {
     if(object == null || !(object instanceof DavResource))
         return false;
     Object obj = object;
     DavResource resource = this;
     // Equality means compareToResource returns 0, so it follows host, port, collection flag, path
     // and query.
     int result = (obj instanceof DavResource) ? resource.compareToResource((DavResource)obj) : resource.toString().compareTo(obj.toString());
     if(result == 0)
         return true;
     return false;
  }

  @Override
  public String toString() { return url.toString(); }

  /**
   * Used by childMapper to create children without sending a request.
   */
  protected static DavResource newInstance() {
    return new DavResource();
  }
}
