package app.editor;

import java.io.IOException;

/**
 * The client of the client HTTP layer: sends requests over HttpURLConnection with its session's
 * cookies and credentials, through the proxy the system names.
 */
public final class Defaults {

  /** The client every request of the editor shares. */
  public static final Defaults session = new Defaults();

  /** The client the resource (WebDAV) browser uses: the same session. */
  public static final Defaults resourceSource = session;

  /** The shared session's state: cookies and credentials. */
  public static final Supplier<HttpRequest> SETTINGS = new Supplier<HttpRequest>() {
    @Override
    public HttpRequest get() {
      return session.getRequest();
    }
  };

  /** The shared session's state, under the name the configuration reader uses. */
  public static final Supplier<HttpRequest> httpRequests = SETTINGS;

  /**
   * There is one state per client. session and resourceSource are one object, so the WebDAV
   * browser shares its cookies and credentials.
   */
  private final HttpRequest state = new HttpRequest();
  private final ProxyListener proxies = new ProxyConfigurator();

  /**
   * Gives the same object as getState.
   */
  public HttpRequest getRequest() {
    return state;
  }

  public HttpRequest getState() {
    return state;
  }

  /**
   * Sends the request and reads the response's status and headers.
   *
   * @return the status code
   * @throws RetryableException when the connection broke and sending again may pass
   */
  public int execute(final HttpMethod method) throws IOException {
    // Only a Request can be sent; any other HttpMethod throws ClassCastException here.
    return ((Request) method).execute(state, proxies);
  }
}
