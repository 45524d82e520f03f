package app.editor;

/** How a cookie goes into a Cookie header: as name=value for version 0, by RFC 2109 after. */
public final class CookieSpecs {

  private static final CookieSpecs NETSCAPE = new CookieSpecs(false);
  private static final CookieSpecs RFC2109 = new CookieSpecs(true);

  private final boolean versioned;

  private CookieSpecs(final boolean versioned) {
    this.versioned = versioned;
  }

  public static CookieSpecs getSpec(final int version) {
    return version > 0 ? RFC2109 : NETSCAPE;
  }

  public String formatCookie(final Cookie cookie) {
    if (!versioned) {
      return cookie.getName() + "=" + cookie.getValueString();
    }
    final StringBuilder text = new StringBuilder("$Version=\"").append(cookie.getVersion()).append("\"; ");
    text.append(cookie.getName()).append("=\"").append(cookie.getValueString()).append('"');
    if (cookie.getPath() != null) {
      text.append("; $Path=\"").append(cookie.getPath()).append('"');
    }
    if (cookie.getDomain() != null) {
      text.append("; $Domain=\"").append(cookie.getDomain()).append('"');
    }
    return text.toString();
  }
}
