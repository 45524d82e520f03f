package app.editor;

import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The state of a client session: its cookies and the credentials for servers and proxies. */
public final class HttpRequest {

  /**
   * The Expires form; parseDate first turns dashes into spaces so the older dashed form fits it as
   * well.
   */
  private static final HttpDateFormat COOKIE_DATE = HttpDateFormat.of("EEE, dd MMM yyyy HH:mm:ss z");

  private final List<Cookie> cookies = new ArrayList<Cookie>();
  private final Map<String, Credentials> credentials = new HashMap<String, Credentials>();
  private final Map<String, Credentials> proxyCredentials = new HashMap<String, Credentials>();

  /** Adds the cookies, each replacing one of the same name, path and domain. */
  public synchronized void addCookies(final Cookie[] added) {
    // Removing first replaces an equal cookie instead of keeping both. The replacement goes to the
    // end, so header order follows arrival.
    for (final Cookie cookie : added) {
      cookies.remove(cookie);
      cookies.add(cookie);
    }
  }

  /** Drops the cookies that have expired. */
  public synchronized void flush() {
    for (final Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
      if (it.next().isExpired()) {
        it.remove();
      }
    }
  }

  public synchronized List<Cookie> getCookies() {
    // A copy, so callers can walk it without holding the lock and cannot change the session's
    // list.
    return new ArrayList<Cookie>(cookies);
  }

  /** Sets the credentials for a server; a null host or realm stands for any. */
  public synchronized void setCredentials(final String host, final String realm, final Credentials c) {
    // The host is lower-cased in the key and the realm is not, so realms match case-sensitively.
    credentials.put(key(host, realm), c);
  }

  public synchronized void setProxyCredentials(final String host, final String realm, final Credentials c) {
    proxyCredentials.put(key(host, realm), c);
  }

  /** Credentials from the configuration, for the realm on the host (null for any). */
  public void addAuthentication(final String realm, final String host, final Credentials c) {
    setCredentials(host, realm, c);
  }

  public void addProxyAuthentication(final String realm, final String host, final Credentials c) {
    setProxyCredentials(host, realm, c);
  }

  /** The credentials for the realm on the host, else those set for any host or realm; or null. */
  public synchronized Credentials getCredentials(final String host, final String realm) {
    return find(credentials, host, realm);
  }

  public synchronized Credentials getProxyCredentials(final String host, final String realm) {
    return find(proxyCredentials, host, realm);
  }

  /** The Cookie header for a request to the URL, null when no cookie applies. */
  synchronized String cookieHeader(final URL url) {
    // The host is compared lower-case, and an empty path counts as "/".
    final String host = url.getHost().toLowerCase(Locale.ENGLISH);
    final String path = url.getPath().isEmpty() ? "/" : url.getPath();
    final StringBuilder header = new StringBuilder();
    for (final Cookie cookie : cookies) {
      final String domain = cookie.getDomain();
      final boolean domainMatch = domain == null || host.equals(domain)
          || !cookie.isHostOnly() && host.endsWith(domain.startsWith(".") ? domain : "." + domain);
      // The path is a plain prefix test against the request path.
      if (domainMatch && !cookie.isExpired() && (cookie.getPath() == null || path.startsWith(cookie.getPath()))) {
        header.append(header.length() == 0 ? "" : "; ").append(cookie.formatHeader());
      }
    }
    return header.length() == 0 ? null : header.toString();
  }

  /** Keeps the cookies of the Set-Cookie headers of a response from the URL. */
  void storeCookies(final URL url, final List<NamedValue> setCookies) {
    final List<Cookie> received = new ArrayList<Cookie>();
    for (final NamedValue header : setCookies) {
      // The first part is name=value. A part without '=' or with an empty name is skipped.
      final String[] parts = header.getValue().split(";");
      final int eq = parts[0].indexOf('=');
      if (eq <= 0) {
        continue;
      }
      try {
        // By default the domain is the request host and the path "/", and the cookie is host-only
        // unless a Domain attribute comes.
        final Cookie cookie = new Cookie(url.getHost(), parts[0].substring(0, eq).trim(),
            parts[0].substring(eq + 1).trim(), "/");
        boolean hostOnly = true;
        for (int i = 1; i < parts.length; i++) {
          final String attribute = parts[i].trim();
          final int at = attribute.indexOf('=');
          final String name = (at < 0 ? attribute : attribute.substring(0, at)).toLowerCase(Locale.ENGLISH);
          final String value = at < 0 ? "" : attribute.substring(at + 1).trim();
          if (name.equals("domain") && !value.isEmpty()) {
            // The leading dot is dropped here and added back in cookieHeader when matching.
            cookie.setDomain(value.startsWith(".") ? value.substring(1) : value);
            hostOnly = false;
          } else if (name.equals("path") && value.startsWith("/")) {
            cookie.setPath(value);
          } else if (name.equals("max-age")) {
            // Max-Age is in seconds, so 3600 gives now plus 3,600,000 ms. A value that is not a
            // number throws, and the cookie is left out.
            cookie.setExpiryDate(new Date(System.currentTimeMillis() + Long.parseLong(value) * 1000L));
            cookie.markPersistent();
          } else if (name.equals("expires") && cookie.getExpiryDate() == null) {
            // parseDate gives null for a date it cannot read.
            cookie.setExpiryDate(parseDate(value));
            cookie.markPersistent();
          }
        }
        if (hostOnly) {
          cookie.markHostOnly();
        }
        received.add(cookie);
      } catch (final RuntimeException e) {
        // A cookie the session cannot read is left out, as a browser does.
      }
    }
    // Flushing after adding drops a cookie sent with Max-Age 0 or a past date. The old cookie it
    // replaced is dropped along with it.
    addCookies(received.toArray(new Cookie[received.size()]));
    flush();
  }

  /** Reads an Expires date; the dashes of the older form ("21-Oct-2015") count as spaces. */
  private static Date parseDate(final String text) {
    try {
      return COOKIE_DATE.parse(text.replace('-', ' '));
    } catch (final ParseException e) {
      return null;
    }
  }

  private static Credentials find(final Map<String, Credentials> map, final String host, final String realm) {
    // The lookup goes from exact, to any host for the realm, to the host for any realm, to any of
    // both.
    for (final String key : new String[] { key(host, realm), key(null, realm), key(host, null), key(null, null) }) {
      final Credentials found = map.get(key);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static String key(final String host, final String realm) {
    // The '\n' keeps host and realm apart, so ("a", "bc") and ("ab", "c") give different keys.
    return (host == null ? "" : host.toLowerCase(Locale.ENGLISH)) + '\n' + (realm == null ? "" : realm);
  }
}
