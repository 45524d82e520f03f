/*
 * Represents an HTTP cookie: a name/value pair plus domain, path, expiry, version and flags. The
 * constructor rejects names that are empty, contain a space or start with "$". Equality and
 * hashing use the name, path and domain, ordering uses only the path, and the header text comes
 * from the spec chosen for the cookie's version.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Cookie extends NameValuePair2 implements Comparator {
  /**
   * Shared collator for the en_US locale, used only to order cookie paths.
   */
  private static final RuleBasedCollator COLLATOR = (RuleBasedCollator) Collator.getInstance(new Locale("en", "US", ""));

  private static final Log LOG = LogFactory.getLog(Cookie.class);

  private String domain;

  private Date expiryDate;

  private String path;

  private boolean discarded;
  private int version;
  private boolean persistent;
  private boolean hostOnly;

  public Cookie() {
    // Passes the name checks because "noname" is non-empty, has no blank and no leading "$".
    this(null, "noname", null, null);
  }

  public Cookie(final String domain, final String name, final String value, final String path) {
    super(name, value);
    LOG.trace("enter Cookie(String, String, String, String, Date, boolean)");
    Preconditions.checkNotNull(name);
    if (name.isEmpty()) {
      throw new IllegalArgumentException("Illegal argument: empty string");
    }
    if (name.indexOf(' ') != -1) {
      throw new IllegalArgumentException("Cookie name may not contain blanks");
    }
    if (name.startsWith("$")) {
      throw new IllegalArgumentException("Cookie name may not start with $");
    }
    this.path = path;
    // The domain goes through setDomain so it is normalised the same way as later updates.
    setDomain(domain);
    this.expiryDate = null;
    this.discarded = false;
  }

  public static void initialize() {
  }

  public final Date getExpiryDate() {
    return expiryDate;
  }

  public final void setExpiryDate(final Date expiryDate) {
    this.expiryDate = expiryDate;
  }

  public final String getDomain() {
    return domain;
  }

  public final void setDomain(final String domain) {
    if (domain != null) {
    final int dotIndex = domain.indexOf('\072');
    this.domain = dotIndex == -1
      ? domain.toLowerCase()
      : domain.substring(0, dotIndex).toLowerCase();
    }
  }

  public final String getPath() {
    return this.path;
  }

  public final void setPath(final String path) {
    this.path = path;
  }

  public final boolean isDiscarded() {
    return this.discarded;
  }

  public final void markDiscarded() {
    this.discarded = true;
  }

  public final int getVersion() {
    return this.version;
  }

  public final void setVersion(final int version) {
    this.version = version;
  }

  /**
   * A null expiry never expires; otherwise the cookie counts as expired from the exact millisecond
   * of its expiry date onwards.
   */
  public final boolean isExpired() {
    return (this.expiryDate != null && this.expiryDate.getTime() <= System.currentTimeMillis());
  }

  public final void markPersistent() {
    persistent = true;
  }

  public final boolean isPersistent() {
    return this.persistent;
  }

  public final void markHostOnly() {
    hostOnly = true;
  }

  public final boolean isHostOnly() {
    return hostOnly;
  }

  public int hashCode() {
    return super.hashCode()
     ^ (path == null ? 0 : path.hashCode())
     ^ (domain == null ? 0 : domain.hashCode());
  }

  /**
   * The value is not compared, so two cookies that differ only in value are equal.
   */
  public boolean equals(final Object obj) {
    LOG.trace("enter Cookie.equals(Object)");
    if (obj != null && obj instanceof Cookie) {
      Cookie other = (Cookie) obj;
      return (null == getName()
        ? null == other.getName()
        : (getName().equals(other.getName()))) && (path == null
        ? other.path == null
        : path.equals(other.path)) && (domain == null
        ? other.domain == null
        : domain.equals(other.domain));
    } else {
      return false;
    }
  }

  public final String formatHeader() {
    return CookieSpecs.getSpec(
      this.version).formatCookie(this);
  }

  /**
   * Orders by path alone. Two null paths are equal, and a null path equals "/" but sorts before
   * any other path; otherwise the en_US collator decides. For example, null against "/docs" gives
   * -1, and "/docs" against null gives 1.
   */
  public static int compareCookies(final Cookie c1, final Cookie c2) {
    LOG.trace("enter Cookie.compare(Object, Object)");
    if ((c1.path == null) && (c2.path == null)) {
      return 0;
    }
    if (c1.path == null) {
      return c2.path.equals("/")
        ? 0
        : -1;
    }
    if (c2.path == null) {
      return c1.path.equals("/")
        ? 0
        : 1;
    }
    return COLLATOR.compare(c1.path, c2.path);
  }

  /**
   * The text depends on the spec for the current version, so changing the version changes the
   * string.
   */
  public String toString() {
    return formatHeader();
  }

  public int compare(final Object o1, final Object o2) {
    return compareCookies((Cookie) o1, (Cookie) o2);
  }
}
