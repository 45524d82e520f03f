package app.editor;

/** The proxy for one URL; unset (a direct connection) until a {@link ProxyListener} sets it. */
public final class ProxySettings {

  private final String url;
  private String host;
  /**
   * -1 means no port has been set.
   */
  private int port = -1;

  public ProxySettings(final String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Both values are set together, so the host and port always belong to one proxy.
   */
  public void setHostAndPort(final String host, final int port) {
    this.host = host;
    this.port = port;
  }

  /** The proxy host, null for a direct connection. */
  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }
}
