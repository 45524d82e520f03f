/*
 * Sends one HTTP request through HttpURLConnection and keeps its response. execute resets the
 * previous response and asks the ProxyListener for a proxy. It then sets up the connection with a
 * registered SSL factory, the headers, the session cookies and an authenticator, lets writeBody
 * send any body, and records the status, response headers and new cookies. Subclasses change the
 * body and URL through writeBody and getTargetUrl; the response stream opens on first use and
 * stays open until releaseConnection.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * A request of the client layer, sent by {@link Defaults#execute}; as it is, one without a body
 * (HEAD), whose parameters go into the query. The response stays readable until
 * {@link #releaseConnection()}.
 */
public class Request implements HttpMethod {

  private static final Log log = LogFactory.getLog(Request.class);

  private final String name;
  private final String url;
  /**
   * Copied onto the connection on each execute; addRequestProperty keeps several values under one
   * name.
   */
  private final NameValueRegistry requestHeaders = new NameValueRegistry();
  private final List<NamedValue> parameters = new ArrayList<NamedValue>();
  /**
   * Filled from the connection after each response and cleared at the start of every execute.
   */
  private final NameValueRegistry responseHeaders = new NameValueRegistry();
  private boolean followRedirects;
  private HttpURLConnection connection;
  private StatusLine statusLine;
  private InputStream responseStream;
  /**
   * The proxy host when a proxy was chosen, otherwise the target URL's host.
   */
  private String host;

  /**
   * @param name the method, e.g. "HEAD"
   * @param url the URL the request goes to
   */
  public Request(final String name, final String url) {
    this.name = name;
    this.url = url;
  }

  /** Adds a request header, keeping any of the same name. */
  public final void addHeader(final String headerName, final String value) {
    requestHeaders.add(new NamedValue(headerName, value));
  }

  @Override
  public final void setHeader(final String headerName, final String value) {
    for (final NamedValue old : requestHeaders.findEntries(headerName)) {
      requestHeaders.remove(old);
    }
    addHeader(headerName, value);
  }

  /** Adds a form parameter. */
  public final void addParameter(final String parameterName, final String value) {
    parameters.add(new NamedValue(parameterName, value));
  }

  /** Whether the connection follows redirects itself; off by default. */
  public final void setFollowRedirects(final boolean follow) {
    this.followRedirects = follow;
  }

  protected final List<NamedValue> getParameters() {
    return parameters;
  }

  protected final String getUrl() {
    return url;
  }

  /** The parameters as name=value pairs joined by '&', encoded as UTF-8. */
  protected final String encodeParameters() {
    final StringBuilder text = new StringBuilder();
    for (final NamedValue parameter : parameters) {
      // The separator is skipped only before the first pair: a=1 and b=2 give "a=1&b=2".
      text.append(text.length() == 0 ? "" : "&").append(UrlResolver.encode(parameter.getName(), CharsetConstants.UTF8))
          .append('=').append(UrlResolver.encode(parameter.getValue(), CharsetConstants.UTF8));
    }
    return text.toString();
  }

  /** The URL the request is sent to; without a body, the parameters go into its query. */
  protected String getTargetUrl() {
    return parameters.isEmpty() ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + encodeParameters();
  }

  /** Writes the request body, when there is one, after the headers are set. */
  protected void writeBody(final HttpURLConnection http) throws IOException {
  }

  final int execute(final HttpRequest state, final ProxyListener proxies) throws IOException {
    // Closes any earlier response first and drops the old status and headers, so a failed rerun
    // cannot report the previous result.
    releaseConnection();
    statusLine = null;
    responseHeaders.clear();
    final URL target = new URL(getTargetUrl());
    final ProxySettings proxy = new ProxySettings(target.toExternalForm());
    proxies.detectProxy(proxy);
    host = proxy.getHost() != null ? proxy.getHost() : target.getHost();
    final URLConnection opened = proxy.getHost() == null ? target.openConnection()
        : target.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
    if (!(opened instanceof HttpURLConnection)) {
      throw new IOException("Not an HTTP URL: " + target);
    }
    connection = (HttpURLConnection) opened;
    final ProtocolRegistry secure = ProtocolRegistry.find(target.getProtocol());
    // Only when a factory is registered for the scheme; otherwise the connection keeps the
    // platform's default.
    if (secure != null && connection instanceof HttpsURLConnection) {
      ((HttpsURLConnection) connection).setSSLSocketFactory(secure.getSocketFactory().getFactory());
    }
    connection.setRequestMethod(name);
    connection.setInstanceFollowRedirects(followRedirects);
    connection.setUseCaches(false);
    connection.setConnectTimeout(5000);
    // A fresh authenticator on each execute, so each send gets one credential attempt.
    connection.setAuthenticator(new SessionAuthenticator(state));
    for (final NamedValue header : requestHeaders.getEntries()) {
      connection.addRequestProperty(header.getName(), header.getValue());
    }
    final String cookies = state.cookieHeader(target);
    if (cookies != null) {
      // setRequestProperty replaces any Cookie header added from the request headers.
      connection.setRequestProperty("Cookie", cookies);
    }
    try {
      // The body is written only after every header is set, because HttpURLConnection rejects
      // header changes once it is connected.
      writeBody(connection);
      final int code = connection.getResponseCode();
      final String reason = connection.getResponseMessage();
      // The server's reason phrase, or standard text for the code when it sent none; header field
      // 0 is the raw status line.
      statusLine = new StatusLine(code, reason != null ? reason : HttpStatusText.textOf(code),
          connection.getHeaderField(0));
    } catch (final ConnectException e) {
      throw e;
    } catch (final SocketException e) {
      throw new RetryableException(e);
    }
    // Index 0 is the status line, which has no key, so collection starts at 1 and ends at the
    // first missing key.
    for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
      responseHeaders.add(new NamedValue(connection.getHeaderFieldKey(i), connection.getHeaderField(i)));
    }
    state.storeCookies(target, responseHeaders.findEntries("Set-Cookie"));
    if (log.isDebugEnabled()) {
      log.debug(name + " " + target + ": " + statusLine);
    }
    return statusLine.getStatusCode();
  }

  @Override
  public final InputStream getResponseStream() throws IOException {
    // Opened once, and only after a status was read: codes below 400 read the body and others the
    // error stream. A 404, for example, gives the error stream, which may be null when there is no
    // body.
    if (responseStream == null && connection != null && statusLine != null) {
      responseStream = statusLine.getStatusCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
    }
    return responseStream;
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
    try {
      // An opened stream is closed; a connection whose stream was never read is disconnected
      // instead. A failed close is only logged. The status line and headers are kept.
      if (responseStream != null) {
        responseStream.close();
      } else if (connection != null) {
        connection.disconnect();
      }
    } catch (final IOException e) {
      log.debug("Failed to close the response stream.", e);
    }
    responseStream = null;
    connection = null;
  }

  /**
   * Answers the connection's login request once with the session's credentials; asked again (the
   * credentials failed) or without credentials, it gives none, so the 401 or 407 comes back.
   */
  private static final class SessionAuthenticator extends Authenticator {
    private final HttpRequest state;
    private boolean asked;

    SessionAuthenticator(final HttpRequest state) {
      this.state = state;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
      if (asked) {
        return null;
      }
      asked = true;
      // Proxy challenges are answered from the proxy credentials and others from the server
      // credentials, both looked up by the asking host and its prompt.
      final Credentials found = getRequestorType() == RequestorType.PROXY
          ? state.getProxyCredentials(getRequestingHost(), getRequestingPrompt())
          : state.getCredentials(getRequestingHost(), getRequestingPrompt());
      if (found == null) {
        return null;
      }
      final boolean windows = "ntlm".equalsIgnoreCase(getRequestingScheme()) && !found.getDomain().isEmpty();
      return new PasswordAuthentication(windows ? found.getDomain() + "\\" + found.getUsername() : found.getUsername(),
          found.getPassword().toCharArray());
    }
  }
}
