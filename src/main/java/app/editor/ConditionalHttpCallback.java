/*
 * Opens a URL when constructed and keeps the resulting InputStream. Local-protocol URLs are opened
 * directly with URL.openStream. Other URLs get a GET connection from ConnectionUtils that carries
 * the optional modified-since date, the redirect setting and any extra request headers, and the
 * stream is then taken from it through streamOpener. Failures are logged and leave the stream
 * unset.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.http.manager.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Downloads a URL through a URLConnection, optionally only if it was modified
 * since a given date.
 */
public class ConditionalHttpCallback extends AbstractHttpConnection
{

    private static Log log = LogFactory.getLog(ConditionalHttpCallback.class);

    private final Optional<Date> ifModifiedSince;

    private final boolean followRedirects;

    private final List<NameValuePair> requestHeaders;

    /**
     * Turns the connection into its body stream; debug logging may replace it with a
     * ReadTrackingInputStream wrapper before it is used.
     */
    private ThrowingFunction<URLConnection, InputStream, IOException> streamOpener = new ThrowingFunction<URLConnection, InputStream, IOException>()
    {
        
        @Override
        public InputStream apply(URLConnection t) throws IOException
        {
            return t.getInputStream();
        }
    };


    public ConditionalHttpCallback(URL url)
    {
        // Plain download: no date, redirects followed and no extra headers.
        this(url, null, true, Collections.<NameValuePair>emptyList());
    }


    public ConditionalHttpCallback(URL url, Date ifModifiedSince, boolean followRedirects, List<NameValuePair> requestHeaders)

    {
        super(url);
        this.requestHeaders = requestHeaders;
        this.ifModifiedSince = Optional.ofNullable(ifModifiedSince);
        this.followRedirects = followRedirects;
        // getHeaderMap has already opened local URLs and returns true for them, so only non-local
        // URLs get a connection here.
        if (!getHeaderMap())
        {


            Optional<URLConnection> opt = ConnectionUtils.openConnection(getUrl(), HttpConstants.HttpMethod.GET, this.ifModifiedSince, this.followRedirects);

            // The body runs only when a connection was opened; the headers are added before any
            // response field is read, because that read sends the request.
            for (URLConnection c : opt)
            {
                for (NameValuePair pair : this.requestHeaders)
                {

                    c.addRequestProperty(pair.getName(), pair.getValue());
                }
            }

            attachConnection(opt);
            if (opt.isPresent())
            {

                try
                {
                    // Reading header fields here makes the URLConnection connect; without debug
                    // logging it first connects when streamOpener asks for its input stream.
                    if (log.isDebugEnabled())
                    {
                        log.debug("Retrieving InputStream from oracle connection. HTTP request headers: " + connection.getRequestProperties());
                        String contentType = connection.getHeaderField("Content-Type");
                        // A missing Content-Length gives -1, which is under the size limit, so
                        // such bodies get the wrapper.
                        final int contentLength = connection.getHeaderFieldInt("Content-Length", -1);
                        final Optional<NonEmptyString> contentTypeOpt = NonEmptyString.of(contentType);
                        // Jar content (by type or by a .jar suffix), images and bodies over 102400
                        // bytes keep the plain opener; all other bodies are wrapped with
                        // ReadTrackingInputStream.
                        if (contentTypeOpt.mapOr(HttpUtils.IS_JAR_TYPE, false) || url.toExternalForm().toLowerCase().endsWith(".jar"))
                        {

                            // jar bodies are not written to the log
                            log.debug("Content downloading, body not written to console as file is a jar.");
                        }
                        else if (contentTypeOpt.mapOr(HttpUtils.IS_IMAGE_TYPE, false))
                        {
                            log.debug("Content downloading, body not written to console as file is an image.");
                        }
                        else if (contentLength > 1024 * 100)
                        {
                            log.debug("Content downloading, body not written to console as file is larger than 100kb...");

                        }
                        else
                        {
                            streamOpener = ReadTrackingInputStream.wrap(streamOpener);
                        }
                    }
                    inputStream = streamOpener.apply(connection);
                    log.debug("HTTP response headers were: " + connection.getHeaderFields());
                }
                catch (IOException e)
                {
                    log.error("Failed to obtain input stream from '" + url + "'.", e);
                }
            }
        }
    }

    /**
     * Opens local-protocol URLs directly and returns true whether or not that worked; returns
     * false for any other URL, leaving it to the constructor.
     */
    private boolean getHeaderMap()
    {

        if (UrlResolver.isLocal(url.getProtocol().toLowerCase()))
        {
            try
            {
                inputStream = url.openStream();
            }
            catch (Exception e)
            {
                log.debug("Failed to load from a file, returning null.", e);
            }
            return true;
        }
        return false;
    }
}
