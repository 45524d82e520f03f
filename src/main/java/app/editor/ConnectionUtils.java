package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <code>ConnectionUtils</code> opens URL connections with the standard request headers and cookies, and passes
 * request and response headers to the configured HTTP request callback.
 */
public class ConnectionUtils {

    private ConnectionUtils(){}

    private static final Log log = LogFactory.getLog(ConnectionUtils.class);

    /**
     * Does nothing when the context has no callback. Each header array holds the name at index 0
     * and the value at index 1.
     */
    static void applyRequestHeaders(final URLConnection connection, final EditorContext context, final File file) {
        if (context.getHttpRequestCallback() != null) {
            final HTTPRequestCallback callback = context.getHttpRequestCallback();
            final HTTPHeaders requestHeaders = callback.getRequestHeaders(file.getPath());
            for (final String[] header : requestHeaders.getHeaders()) {
                // setRequestProperty replaces any earlier value with the same name.
                connection.setRequestProperty(header[0], header[1]);
            }
        }
    }

    static void processResponseHeaders(final URLConnection connection, final EditorContext context, final URL url, final HttpResponseBody reader) {
        final HTTPRequestCallback callback;
        // Only the exact lowercase protocols "http" and "https" are passed to the callback.
        if ((callback = context.getHttpRequestCallback()) != null && ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))) {
            final HTTPHeaders headers = new HTTPHeaders();
            for (final Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                final List<String> values = e.getValue();
                for (final String value : values) {
                    // Unlike the header cache, this also passes on the status line entry, whose
                    // key is null.
                    headers.addRequestHeader(e.getKey(), value);
                }
            }
            HttpUtils.deliverBody(reader, headers, callback);
        }
    }

    /**
     * Open the up-stream url
     * @param url The url of the connection to be made.
     * @param method When opening an HTTP connection, the {@link java.net.HttpURLConnection#setRequestMethod(String)} will be
     * set to the value of "method".
     * @param lastModified If a date is present, an "If-Modified-Since" header with that date is added to the connection.
     * @param useCaches A parameter to configure the underlying UrlConnection.
     * @return The opened connection, or an empty value if it could not be opened.
     */
    public static Optional<URLConnection> openConnection(final URL url, final HttpConstants.HttpMethod method, final Optional<Date> lastModified, boolean useCaches) {
        try {
            if (log.isDebugEnabled()) {
                log.debug((Object)("Connecting with method " + method + " using OracleOperation to: " + url));
            }

            // setFollowRedirects is static and affects every HttpURLConnection in the JVM.
            HttpURLConnection.setFollowRedirects(true);
            final URLConnection connection;
            (connection = url.openConnection()).setRequestProperty("Content-Language", Messages.getLocale().toString());
            connection.setRequestProperty("Pragma", "cache");
            connection.setRequestProperty("Cache-Control", "public");
            // Runs at most once, so at most one If-Modified-Since header is added.
            for (final Date date : lastModified) {
                connection.addRequestProperty("If-Modified-Since", HttpUtils.httpDateFormat.format(date));
            }

            if (connection instanceof HttpURLConnection) {
                final HttpURLConnection httpConnection;
                (httpConnection = (HttpURLConnection) connection).setRequestMethod(method.toString());
                httpConnection.setInstanceFollowRedirects(true);
            }

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(true);
            connection.setUseCaches(useCaches);

            // Send the cookie only to the configured host, or to its subdomains when the domain starts with '.'
            final String cookieDomain = AbstractHttpConnection.cookieDomain;
            final String host = url.getHost();
            if (cookieDomain != null && (host.equals(cookieDomain) || cookieDomain.startsWith(".") && host.endsWith(cookieDomain)))
                connection.setRequestProperty("Cookie", AbstractHttpConnection.cookieValue);

            // Only the connect timeout is set, at 5000 ms. The read timeout is left unchanged.
            connection.setConnectTimeout(5000);
            return Optional.of(connection);
        } catch (IOException e) {
            log.error((Object)("Failed to open connection stream to '" + url + "'."), (Throwable)e);
        }

        // Reached only after an IOException.
        return Optional.empty();
    }
}
