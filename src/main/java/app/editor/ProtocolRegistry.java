package app.editor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The secure protocols the client layer knows, with the socket factory of each. */
public final class ProtocolRegistry {

  private static final Map<String, ProtocolRegistry> PROTOCOLS = new HashMap<String, ProtocolRegistry>();

  private final String scheme;
  private final SslSocketFactory socketFactory;

  public ProtocolRegistry(final String scheme, final SslSocketFactory socketFactory) {
    this.scheme = scheme;
    this.socketFactory = socketFactory;
  }

  public static synchronized void register(final String scheme, final ProtocolRegistry protocol) {
    // The English locale keeps "HTTPS" and "https" as one key on any default locale. A later
    // registration replaces an earlier one.
    PROTOCOLS.put(scheme.toLowerCase(Locale.ENGLISH), protocol);
  }

  /** The protocol registered for the scheme, null when none is. */
  public static synchronized ProtocolRegistry find(final String scheme) {
    // The same lowercasing as register, so lookup ignores case. A null scheme throws
    // NullPointerException.
    return PROTOCOLS.get(scheme.toLowerCase(Locale.ENGLISH));
  }

  public String getScheme() {
    return scheme;
  }

  public SslSocketFactory getSocketFactory() {
    return socketFactory;
  }
}
