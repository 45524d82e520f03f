package app.editor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/** The URL of a WebDAV resource, with its path kept decoded: "http://h/dav/my%20docs/". */
public final class DavUrl {

  private final String scheme;
  private final String host;
  private final int port;
  private final int defaultPort;
  private final String path;
  private final String query;

  /** @param url a full http or https URL, escaped or not ("my docs" and "my%20docs" are one name) */
  public DavUrl(final String url) throws IOException {
    final URL parsed = new URL(url);
    this.scheme = parsed.getProtocol();
    this.host = parsed.getHost();
    this.port = parsed.getPort();
    this.defaultPort = parsed.getDefaultPort();
    // An empty path becomes "/", so the root always has a path. Decoding here makes "my docs" and
    // "my%20docs" the same name.
    this.path = UrlDecoder.decode(parsed.getPath().isEmpty() ? "/" : parsed.getPath());
    this.query = parsed.getQuery();
  }

  /**
   * The path of an href, a full URL or a path, without query or fragment and still escaped:
   * "http://h/a%20b?x" gives "/a%20b".
   */
  public static String parseUrl(final String href) {
    String path = href.trim();
    final int scheme = path.indexOf("://");
    if (scheme > 0 && path.indexOf('/') > scheme) {
      final int slash = path.indexOf('/', scheme + 3);
      path = slash < 0 ? "/" : path.substring(slash);
    }
    // Whichever of '?' and '#' comes first ends the path.
    final int end = firstOf(path, '?', '#');
    return end < 0 ? path : path.substring(0, end);
  }

  public String getScheme() {
    return scheme;
  }

  public String getHost() throws MalformedURLException {
    // Parsing accepts an empty host; callers that need a host get the error here.
    if (host.isEmpty()) {
      throw new MalformedURLException("No host in " + this);
    }
    return host;
  }

  /** The port, the scheme's own (80, 443) when the URL names none. */
  public int getPort() {
    return port < 0 ? defaultPort : port;
  }

  /** The decoded path, without a closing '/' but for the root: the same for "/dav/" and "/dav". */
  public String getPath() {
    return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  /** The decoded path as the URL gave it, closing '/' kept. */
  public String getFilePath() {
    return path;
  }

  /** The query, null when there is none. */
  public String getQuery() {
    return query;
  }

  /** The URL, escaped for sending. */
  @Override
  public String toString() {
    return scheme + "://" + host + (port < 0 ? "" : ":" + port) + UrlPaths.encodePath(path)
        + (query == null ? "" : "?" + query);
  }

  private static int firstOf(final String text, final char a, final char b) {
    final int i = text.indexOf(a);
    final int j = text.indexOf(b);
    // Gives -1 when neither character occurs.
    return i < 0 ? j : j < 0 ? i : Math.min(i, j);
  }
}
