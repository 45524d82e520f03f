/*
 * Wraps one URL connection and answers questions about its response: status, headers, charset and
 * body. Subclasses open the connection in their constructors, hand it over with attachConnection,
 * and may then set inputStream. Every query here reads those two fields and falls back to 404,
 * 'Not Found' or the default charset when the connection is absent. The constructor also replaces
 * the JVM-wide default Authenticator. Cookies set through setCookies are kept in static fields
 * that ConnectionUtils.openConnection reads for every later connection. Header lookups go through
 * a map built from the connection on first use.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base for connections to a URL that expose the response status, headers and body.
 */
public abstract class AbstractHttpConnection implements HttpResponseBody {
    private static final Log log = LogFactory.getLog(AbstractHttpConnection.class);
    protected final URL url;
    protected InputStream inputStream;
    protected URLConnection connection;
    private final TextBodyReader bodyReader = new TextBodyReader(this);

    public AbstractHttpConnection(final URL url) {
        // When a URL callback is registered, the stored url is whatever it returns, so getUrl and
        // the protocol checks below see the transformed URL, not the argument.
        this.url = HttpClientManager.getUrlCallback() == null ? url : HttpClientManager.getUrlCallback().transformUrl(url);

        // Runs on every construction and replaces the process-wide default Authenticator. The
        // system property read here set to false, in any case, clears it to null; otherwise a new
        // CredentialAuthenticator is installed.
        Authenticator.setDefault("false".equalsIgnoreCase(System.getProperty("Lorvoria.useLorvoriaAuthentication")) ?
                null : new CredentialAuthenticator());
    }

    /**
     * Gets the raw InputStream for the body of the response.
     * @return The raw stream.
     */
    public InputStream getInputStream() {
        return this.inputStream;
    }

    /**
     * Gets the bytes for the body of the response.
     *
     * <p>
     * The stream is read fully and replaced by an in-memory copy, so it can be read again.
     * </p>
     *
     * @return The body as an array of bytes, or null if there is no stream.
     */
    public final byte[] getBody() throws IOException {
        // With no stream, as after a HEAD request or a failed open, the result is null, not an
        // empty array.
        if (this.inputStream == null) { return null; }
        final byte[] bytes = StreamUtils.readBytes(this.inputStream);
        // Swapping in the copy lets getInputStream and later getBody calls read the same bytes
        // again; a second call reads the copy from its start and returns equal bytes.
        this.inputStream = new ByteArrayInputStream(bytes);
        return bytes;
    }

    /**
     * Gets the HTTP Status code, as returned from the response.
     *
     * @return The HTTP Status Code.
     */
    public int getResponseCode() {
        // A failed status lookup is logged through this class's log and becomes 404, while a
        // non-HTTP URL with an attached connection reports 200 through getStatusFuture.
        return getStatusFuture()
                .expectOne("Failed to obtain valid response code, assuming 404.")
                .peekMessages(LogAdapter.forLog(log))
                .orElse(404);
    }

    /**
     * Gets the HTTP Status message, as returned from the response.
     * @return The HTTP Status Message.
     */
    public String getResponseMessage() {
        // Any protocol starting with http, https included, is treated as an HttpURLConnection;
        // other protocols report OK only when a connection was attached.
        if (this.url.getProtocol().startsWith("http")) {
            try {
                return ((HttpURLConnection) this.connection).getResponseMessage();
            } catch (IOException e) {
                log.error("Failed to obtain valid response message, assuming 'Not Found'.");
                return "Not Found";
            }
        } else if (this.connection != null) {
            return "OK";
        } else {
            return "Not Found";
        }
    }

    public String getCharset() {
        if (this.connection == null)
            return HttpConstants.DEFAULT_SYSTEM_CHARSET.toString();
        else {
            // A non-null content encoding is returned as is and takes precedence over any charset
            // parameter in the content type.
            final String contentEncoding = this.connection.getContentEncoding();
            final String contentType = this.connection.getContentType();
            if (contentEncoding == null) {
                if (contentType == null) {
                    return HttpConstants.DEFAULT_SYSTEM_CHARSET.toString();
                }
                // The content type is lowercased before parsing, so 'text/html; Charset=UTF-8'
                // reaches the parser as 'text/html; charset=utf-8'; a missing or unparseable
                // parameter yields the default charset.
                return CharsetDetector.parseCharsetParam(contentType.toLowerCase())
                        .flatMap(charsetResolver)
                        .orElse(HttpConstants.DEFAULT_SYSTEM_CHARSET.toString());
            }
            return contentEncoding;
        }
    }

    /**
     * Keeps only the good value of the parse result, as its string form, and turns anything else
     * into an empty result so getCharset falls back to the default.
     */
    private static final Function<Either<String, Charset>, Optional<String>> charsetResolver = new Function<Either<String, Charset>, Optional<String>>() {
        @Override
        public Optional<String> apply(Either<String, Charset> parsedCharset) {
            return parsedCharset.goodOption().map(ToStrings.toStringFunction());
        }
    };

    public boolean isNotModified() {
        // Data URI connections always count as not modified; any other non-HTTP connection,
        // including a null one, never does.
        if (this.connection instanceof DataUriConnection) {
            return true;
        }
        if (!(this.connection instanceof HttpURLConnection)) {
            return false;
        }
        try {
            // True only for status 304; an IOException while reading the status is ignored and
            // treated as modified.
            final int responseCode = ((HttpURLConnection) this.connection).getResponseCode();
            return responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
        } catch (IOException ex) {
        }
        return false;
    }

    protected static String cookieValue;
    protected static String cookieDomain;
    public static void setCookies(final String domain, final String value) {
        log.debug("Setting cookies for domain " + domain + " to: " + value);
        cookieValue = value;
        cookieDomain = domain;
    }

    public final URL getUrl() {
        return url;
    }

    public final Parser<Integer> getStatusFuture() {
        // The http branch casts without a null check, so it needs an attached HttpURLConnection;
        // an IOException becomes an error result carrying one fixed message.
        if (this.url.getProtocol().startsWith("http")) {
            try {
                return Parser.of(((HttpURLConnection) this.connection).getResponseCode());
            } catch (IOException e) {
                return Parser.<Integer>error(e).replaceMessages(Collections.singletonList("Unable to get response code."));
            }
        } else if (this.connection == null) {
            return Parser.fail("Unable to get response code - connection was null.");
        } else {
            return Parser.of(HttpURLConnection.HTTP_OK);
        }
    }

    /**
     * An empty value leaves connection unchanged, so it stays null when openConnection failed and
     * each later query takes its null branch.
     */
    protected final void attachConnection(Optional<URLConnection> connection) {
        connection.ifPresent(new Consumer<URLConnection>() {
            @Override
            public void consume(URLConnection connection) {
                AbstractHttpConnection.this.connection = connection;
            }
        });
    }

    /**
     * Supplies credentials when the JVM asks for authentication, by prompting through AuthManager
     * with the requesting prompt; a null answer returns null, so no credentials are given.
     */
    static final class CredentialAuthenticator extends Authenticator {

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            final AuthManager manager = AuthManager.getInstance();
            final String message = Messages.getMessage(304, this.getRequestingPrompt());
            LoaderFactory info;
            if ((info = (LoaderFactory) manager.promptForCredentials(this.getRequestingPrompt(), message, false)) == null) {
                return null;
            }
            return new PasswordAuthentication(info.username, info.password.toCharArray());
        }
    }

    @Override public String getResponseHeader(final String headerName) {
        // Unwraps the result of getHeaderValues, so a header with several values comes back as one
        // string joined with ', '.
        return getHeaderValues(headerName).get();
    }

    @Override public final Optional<String> getHeaderValues(final String headerName) {
        final List<String> values;
        // A missing or empty value list gives an empty result; otherwise the values are joined in
        // order, e.g. ['gzip', 'br'] becomes 'gzip, br'.
        return ((values = getHeaderMap().get(headerName)) == null || values.isEmpty())?Optional.<String>empty():Optional.of(CollectionMapper.join(", ", values));
    }

    @Override public List<String> getResponseHeaders(final String headerName) {
        final List<String> values = getHeaderMap().get(headerName);
        // Returns the cached list itself when present, otherwise an immutable empty list, never
        // null.
        return (values != null ? values : Collections.<String>emptyList());
    }

    private Map<String, List<String>> getHeaderMap() {
        // The supplier reads connection when it first runs, so the first header query needs a
        // connection to have been attached.
        return headersCache.get();
    }

    // Response headers are read once from the connection, skipping the status line entry (null key)
    private final Supplier<Map<String, List<String>>> headersCache = Memoizers.memoize(new Supplier<Map<String, List<String>>>() {
        @Override
        public CaseInsensitiveMap<List<String>> get() {
            final CaseInsensitiveMap<List<String>> headers = new CaseInsensitiveMap<List<String>>();
            for (final Map.Entry<String, List<String>> entry : AbstractHttpConnection.this.connection.getHeaderFields().entrySet()) {
                final Map.Entry<String, List<String>> entry2;
                if ((entry2 = entry).getKey() != null) {
                    headers.putIgnoreCase(entry2.getKey(), entry2.getValue());
                }
            }
            return headers;
        }
    });

    @Override
    public String getResponseBody() {
        // Text decoding is done by the TextBodyReader built with this instance when the fields
        // were initialised.
        return this.bodyReader.readText();
    }

    @Override
    public List<String> getResponseHeaderNames() {
        // Copies the key set, so callers can change the list without touching the cached map.
        return new LinkedList<String>(getHeaderMap().keySet());
    }
}
