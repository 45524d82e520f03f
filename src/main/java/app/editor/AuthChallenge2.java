package app.editor;

import java.net.URL;
import java.util.Locale;

/** A 401 or 407 challenge met by the client layer, with the credentials its session holds. */
public final class AuthChallenge2 extends AuthChallenge {

  private final Defaults client;
  private final URL url;
  private final boolean proxy;
  private final String host;

  /**
   * @param directive the WWW-Authenticate (or Proxy-Authenticate) header
   * @param proxyHost the host the request went to: the proxy, when there is one
   */
  public AuthChallenge2(final Defaults client, final URL url, final String directive,
      final boolean proxy, final String proxyHost) {
    super(directive);
    this.client = client;
    this.url = url;
    this.proxy = proxy;
    // For a proxy the credentials belong to the proxy host, not the host of the URL.
    this.host = proxy ? proxyHost : url.getHost();
  }

  @Override
  public String getScheme() {
    return ChallengeParser.parseScheme(getChallenge());
  }

  /** True for Windows logins, which need a domain. */
  public boolean isNtlm() {
    // The English locale keeps lower-casing the same under any default locale, so "NTLM" always
    // becomes "ntlm".
    final String scheme = getScheme().toLowerCase(Locale.ENGLISH);
    return scheme.equals("ntlm") || scheme.equals("negotiate");
  }

  public boolean isProxy() {
    return proxy;
  }

  /** The host the credentials are for: the server, or the proxy for a 407. */
  public String getHost() {
    return host;
  }

  /** The host and port asking, as the login prompt names it. */
  public String getTarget() {
    // A port of -1 means the URL names none, so only the host is shown; with one it reads like
    // "host:8080". The port is never added for a proxy.
    return proxy || url.getPort() < 0 ? host : host + ":" + url.getPort();
  }

  /** The credentials the session sent, null when it had none. */
  public Credentials getCredentials() {
    // Credentials are looked up by host and realm, in the proxy or the server store to match the
    // challenge.
    return proxy ? client.getState().getProxyCredentials(host, getRealm())
        : client.getState().getCredentials(host, getRealm());
  }
}
