package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebDAV request whose method HttpURLConnection refuses (PROPFIND), sent over java.net.http with
 * the cookies, credentials (Basic logins only) and proxy of a client's session. The answer is read
 * whole and stays readable until {@link #releaseConnection()}.
 */
public abstract class DavMethod implements HttpMethod {

  private static final Log log = LogFactory.getLog(DavMethod.class);
  private static final ProxyListener PROXIES = new ProxyConfigurator();
  private static final Map<String, HttpClient> CLIENTS = new HashMap<String, HttpClient>();

  private final String name;
  private final String url;
  private final NameValueRegistry requestHeaders = new NameValueRegistry();
  private final NameValueRegistry responseHeaders = new NameValueRegistry();
  private StatusLine statusLine;
  private byte[] responseBody;
  private String host;

  /**
   * @param name the method, e.g. "PROPFIND"
   * @param url the full URL, escaped
   */
  protected DavMethod(final String name, final String url) {
    this.name = name;
    this.url = url;
  }

  /** The request body; null sends none. */
  protected abstract byte[] getRequestBody() throws IOException;

  /** Reads the body of the answer, once status and headers are known. */
  protected abstract void readResponse(byte[] body) throws IOException;

  @Override
  public final void setHeader(final String headerName, final String value) {
    for (final NamedValue old : requestHeaders.findEntries(headerName)) {
      requestHeaders.remove(old);
    }
    requestHeaders.add(new NamedValue(headerName, value));
  }

  /**
   * Sends the request in the client's session and reads the answer; a 401 or 407 the session has
   * no (or only wrong) Basic credentials for comes back as it is.
   *
   * @return the status code
   */
  public final int execute(final Defaults client) throws IOException {
    releaseConnection();
    statusLine = null;
    responseHeaders.clear();
    final HttpRequest state = client.getState();
    final URL target = new URL(url);
    final ProxySettings proxy = new ProxySettings(target.toExternalForm());
    PROXIES.detectProxy(proxy);
    host = proxy.getHost() != null ? proxy.getHost() : target.getHost();
    final java.net.http.HttpRequest.Builder request;
    try {
      request = java.net.http.HttpRequest.newBuilder(target.toURI());
    } catch (final URISyntaxException | IllegalArgumentException e) {
      throw new MalformedURLException(e.getMessage());
    }
    final byte[] body = getRequestBody();
    request.method(name, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
    for (final NamedValue header : requestHeaders.getEntries()) {
      request.header(header.getName(), header.getValue());
    }
    final String cookies = state.cookieHeader(target);
    if (cookies != null) {
      request.header("Cookie", cookies);
    }
    final HttpClient http = clientFor(proxy);
    HttpResponse<byte[]> response = send(http, request);
    // A login request is answered once, with the session's credentials for the realm (Basic).
    final boolean toProxy = response.statusCode() == 407;
    if (response.statusCode() == 401 || toProxy) {
      final String login = basicLogin(
          response.headers().allValues(toProxy ? "Proxy-Authenticate" : "WWW-Authenticate"), state, toProxy,
          toProxy ? proxy.getHost() : target.getHost());
      if (login != null) {
        response = send(http, request.copy().header(toProxy ? "Proxy-Authorization" : "Authorization", login));
      }
    }
    final int code = response.statusCode();
    statusLine = new StatusLine(code, HttpStatusText.textOf(code), null);
    for (final Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
      for (final String value : header.getValue()) {
        responseHeaders.add(new NamedValue(header.getKey(), value));
      }
    }
    state.storeCookies(target, responseHeaders.findEntries("Set-Cookie"));
    if (log.isDebugEnabled()) {
      log.debug(name + " " + target + ": " + statusLine);
    }
    responseBody = response.body();
    readResponse(responseBody);
    return code;
  }

  /**
   * What names the proxy's login after a 407: the realm of its Proxy-Authenticate challenge, or the
   * proxy host for a challenge without realm (NTLM); null when no proxy asked.
   */
  public final String getProxyAuthHeader() {
    final NamedValue challenge = getHeader("Proxy-Authenticate");
    if (challenge == null || challenge.getValue() == null || challenge.getValue().trim().isEmpty()) {
      return null;
    }
    final String realm = ChallengeParser.parseParameters(challenge.getValue()).get("realm");
    return realm != null ? realm : host;
  }

  @Override
  public final InputStream getResponseStream() {
    return responseBody == null ? null : new ByteArrayInputStream(responseBody);
  }

  @Override
  public final NamedValue getHeader(final String headerName) {
    return responseHeaders.lookupEntry(headerName);
  }

  @Override
  public final List<? extends NamedValue> getHeaders() {
    return responseHeaders.getEntries();
  }

  @Override
  public final String getHost() {
    return host;
  }

  @Override
  public final StatusLine getStatusLine() {
    return statusLine;
  }

  @Override
  public final int getStatusCode() {
    return statusLine == null ? 0 : statusLine.getStatusCode();
  }

  @Override
  public final String getStatusText() {
    return statusLine == null ? null : statusLine.getReasonPhrase();
  }

  @Override
  public final void releaseConnection() {
    responseBody = null;
  }

  /** The client for requests through the proxy (or direct): one each, kept with its open connections. */
  private static synchronized HttpClient clientFor(final ProxySettings proxy) {
    final String key = proxy.getHost() == null ? "" : proxy.getHost() + ':' + proxy.getPort();
    HttpClient http = CLIENTS.get(key);
    if (http == null) {
      http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
          .connectTimeout(Duration.ofSeconds(5)).followRedirects(HttpClient.Redirect.NEVER)
          .proxy(proxy.getHost() == null ? HttpClient.Builder.NO_PROXY
              : ProxySelector.of(new InetSocketAddress(proxy.getHost(), proxy.getPort())))
          .build();
      CLIENTS.put(key, http);
    }
    return http;
  }

  private HttpResponse<byte[]> send(final HttpClient http, final java.net.http.HttpRequest.Builder request)
      throws IOException {
    try {
      return http.send(request.build(), BodyHandlers.ofByteArray());
    } catch (final InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException(name + " " + url + " was interrupted");
    }
  }

  /** The Basic authorization for the first Basic challenge the session has credentials for; else null. */
  private static String basicLogin(final List<String> challenges, final HttpRequest state, final boolean proxy,
      final String host) {
    for (final String challenge : challenges) {
      if (challenge.trim().isEmpty() || !ChallengeParser.parseScheme(challenge).equals("basic")) {
        continue;
      }
      final String realm = ChallengeParser.parseParameters(challenge).get("realm");
      final Credentials found = proxy ? state.getProxyCredentials(host, realm) : state.getCredentials(host, realm);
      if (found != null) {
        return "Basic " + Base64.getEncoder().encodeToString(
            (found.getUsername() + ':' + found.getPassword()).getBytes(StandardCharsets.UTF_8));
      }
    }
    return null;
  }
}
