package app.editor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Paths of WebDAV URLs: made absolute and clean, and %-escaped for sending. */
public final class UrlPaths {

  /** The characters a path segment may hold as they are (RFC 3986 pchar), besides letters and digits. */
  private static final String PATH_CHARS = "-._~!$&'()*+,;=:@/";

  private UrlPaths() {
  }

  /**
   * The path of an href (a full URL or a path), absolute, without empty, "." or ".." segments and
   * keeping a closing '/': "http://h/a//b/../c/" gives "/a/c/". Escapes are left as they are.
   */
  public static String normalizePath(final String href) {
    final String path = DavUrl.parseUrl(href);
    final List<String> segments = new ArrayList<String>();
    for (final String segment : path.split("/")) {
      // A ".." above the root is dropped, not an error: "/../a" gives "/a".
      if (segment.equals("..")) {
        if (!segments.isEmpty()) {
          segments.remove(segments.size() - 1);
        }
      } else if (!segment.isEmpty() && !segment.equals(".")) {
        segments.add(segment);
      }
    }
    final String joined = "/" + String.join("/", segments);
    // With no segments left the root is "/" alone, never "//".
    return path.endsWith("/") && !segments.isEmpty() ? joined + "/" : joined;
  }

  /** The path with the characters a URL path may not hold %-escaped as UTF-8: "/my docs" gives "/my%20docs". */
  public static String encodePath(final String path) {
    final StringBuilder out = new StringBuilder();
    // Each UTF-8 byte is tested alone; non-ASCII characters only give bytes from 0x80 up, so they
    // are always escaped: "é" gives "%C3%A9".
    for (final byte b : path.getBytes(StandardCharsets.UTF_8)) {
      final char c = (char) (b & 0xff);
      // The c < 0x80 test is needed as isLetterOrDigit also accepts Latin-1 letters such as 0xE9.
      // '%' is not listed, so existing escapes are escaped again: "%20" gives "%2520".
      if (c < 0x80 && (Character.isLetterOrDigit(c) || PATH_CHARS.indexOf(c) >= 0)) {
        out.append(c);
      } else {
        out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
      }
    }
    return out.toString();
  }
}
