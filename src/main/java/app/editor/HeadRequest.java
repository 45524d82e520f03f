/*
 * Sends a HEAD request while it is constructed and keeps the connection for status and header
 * queries.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class HeadRequest extends AbstractHttpConnection
{
    public HeadRequest(final URL url) {
        super(url);
        final Optional<URLConnection> openedConnection = ConnectionUtils.openConnection(this.url, HttpConstants.HttpMethod.HEAD, Optional.empty(), false);
        attachConnection(openedConnection);
        // Connects only when the connection opened, logs the request and response headers, and
        // disconnects in finally; inputStream is never set, so getBody returns null.
        openedConnection.ifPresent(new Consumer<URLConnection>() {
            @Override
            public final void consume(final URLConnection connection) {
                try {
                    HeadRequest.log2.debug((Object)("HTTP request headers: " + connection.getRequestProperties()));
                    connection.connect();
                    HeadRequest.log2.debug((Object)("HTTP response headers: " + connection.getHeaderFields()));
                }
                catch (IOException e) {
                    HeadRequest.log2.debug((Object)"Exception while trying to connect to URL", (Throwable)e);
                }
                finally {
                    ((HttpURLConnection)connection).disconnect();
                }
            }
        });
    }
    
    /**
     * Set in the static block, so it is ready before any constructor uses it.
     */
    static final Log log2;
    
    static {
        log2 =  LogFactory.getLog(HeadRequest.class);
    }
    
}
