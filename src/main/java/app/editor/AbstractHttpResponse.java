/*
 * Fetches a URL and exposes the reply as an HttpResponseBody, leaving the building of the request
 * to subclasses. The constructor may rewrite the URL through HttpClientManager's callback.
 * download then calls createMethod, which must hand its request to configureMethod, runs the
 * request on the Defaults client and acts on the status: a 2xx reply keeps the response stream,
 * redirects and authentication challenges try again within three attempts, and 304 marks the body
 * as not modified. Local-protocol URLs skip HTTP and are opened with URL.openStream. The accessors
 * read the stored request and stream, so they expect download to have run first.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHttpResponse implements HttpResponseBody {

    private static final Log log = LogFactory.getLog(AbstractHttpResponse.class);

    /**
     * The address currently being fetched; download replaces it with each redirect target, so
     * afterwards it names the last URL tried.
     */
    URL url;

    /**
     * Set only when the server answers 304.
     */
    private boolean notModified;

    /**
     * Request built by createMethod and stored by configureMethod; it is replaced on each attempt
     * that builds a new one.
     */
    private HttpMethod method;

    /**
     * Holds the body: the live HTTP stream after a 2xx reply, the URL stream for local resources,
     * or the buffered copy after getBody; null after redirects, challenges, 304 and errors.
     */
    private InputStream inputStream;
    
    /**
     * Runs requests and keeps the credential state that doAuthentication fills.
     */
    private Defaults client;
    
    
    /**
     * Backs getResponseBody; it reads through this object's getBody, getResponseCode and
     * getCharset.
     */
    private final TextBodyReader textReader = new TextBodyReader(this);
    
    public AbstractHttpResponse(URL url, Defaults client)
    {
        // With no callback registered the URL is kept as given; otherwise the callback's result is
        // used for every later step, including resolving redirects.
        if (HttpClientManager.getUrlCallback() == null)
            this.url = url;
        else
        {
            this.url = HttpClientManager.getUrlCallback().transformUrl(url);
            if (log.isDebugEnabled())
                log.debug("HttpUrlCallback transformed '" + url + "' to '" + this.url + "'.");
        }
            
        this.client = client;
    }

    protected final HttpMethod getMethod() {
        return method;
    }

    /**
     * Stores the request for download and the accessors, and tags it with the current message
     * locale as Content-Language; the shown subclasses call this as the last step of createMethod.
     */
    protected final void configureMethod(HttpMethod method) {
        this.method = method;
        this.method.setHeader("Content-Language", Messages.getLocale().toString());
    }

    /**
     * Called at the start of each attempt by download; an implementation that returns without
     * calling configureMethod leaves the previous request in place, or null on the first attempt.
     */
    protected abstract void createMethod();


    /**
     * Hook run after the attempt loop finishes; the early returns in download skip it.
     */
    protected void onComplete() {
    }

    protected final void download() {

        // Counts retries after a RetryableException or a broken-pipe IOException, capped at three;
        // it is separate from attempt, so both limits apply.
        int iteration = 0;
        // At most three attempts; redirects and authentication retries each use one.
        for (int attempt = 0; attempt < 3; attempt++) {

            try {
                // Local protocols bypass HTTP and drop to the URL.openStream block below, which
                // returns directly.
                if (!UrlResolver.isLocal(url.getProtocol().toLowerCase())) {

                    createMethod();

                    // A null request means createMethod configured none; the download ends here
                    // without calling onComplete.
                    if (method == null) {
                        log.debug("HttpMethod was not created.  Aborting connection attempt.");
                        return;
                    }

                    int response;
                    // A 2xx reply keeps the response stream for the caller; because inputStream is
                    // now set, the finally block does not release the connection.
                    if ((response = client.execute(method)) >= 200
                            && response < 300) {
                        inputStream = method.getResponseStream();
                        break;
                    }
                    else if (response == 301 || response == 302
                            || response == 303 || response == 307) {

                        NamedValue locHeader = method.getHeader("location");

                        if (locHeader == null) {
                            log
                                    .error("Redirect received from server but no location sepecified.");
                            break;
                        }

                        String redirUrl = locHeader.getValue();



                        try {
                            URL target = new URL(url, redirUrl);
                            // A redirect to a local protocol ends the download instead of being
                            // followed.
                            if (isLocalRedirect(target)) {
                                break;
                            }
                            url = target;
                        } catch (MalformedURLException ex) {
                            log.error("Server redirected to an invalid URL.", ex);
                            break;
                        }



                        // Each redirect uses one of the three attempts, so three redirects in a
                        // row end the loop with no body.
                        continue;

                    }
                    else if (response == 401 || response == 407) {
                        // Builds a challenge from the 401 (server) or 407 (proxy) reply; null is
                        // treated as no authentication method offered.
                        AuthChallenge2 authChallenge = HttpUtils.createAuthChallenge(response, method, client, url);

                        // Clearing the stream makes the finally block release this connection
                        // before the next attempt.
                        inputStream = null;

                        if (authChallenge == null) {
                            log.error("Authentication requested from server but no authentiation method provided.");
                            break;
                        }

                        // Credentials entered by the user are stored in the client state and the
                        // request is rebuilt and resent on the next attempt; a prompt that yields
                        // none ends the download.
                        if (!doAuthentication(authChallenge))
                        {
                            break;
                        }


                        continue;

                    }
                    else if (response == 304) {
                        // After a 304 there is no body: isNotModified reports true and getBody
                        // returns null.
                        notModified = true;
                        inputStream = null;
                        break;
                    }
                    else if (response < 300 || response >= 400
                            || response == 300 || response == 304
                            || response == 305) {

                        // Reached for non-2xx codes other than the redirects and challenges
                        // handled above, such as 404, 500, 300 or 305; each of these ends the
                        // download.
                        log.debug( "Received error while downloading file." + "\nSrc: "
                                + url.toString() + "\nResponse: "
                                + method.getStatusLine());

                        break;

                    }
                    // Only 3xx codes not matched above, such as 306 or 308, reach this second
                    // redirect path, which resolves the Location itself.
                    log.debug("Redirect received.");
                    NamedValue header = method.getHeader("location");
                    // make a relative redirect location absolute
                    String redirection = header.getValue();

                    log.debug( "Redirecting to: " + redirection);
                    // A location without a colon is treated as relative and joined to the current
                    // URL by UrlResolver; one with a scheme is used as it is.
                    if (redirection.indexOf(':') < 0) {
                        redirection = UrlResolver.resolve(
                                url.toString(), redirection);
                    }
                    URL target = new URL(redirection);
                    if (isLocalRedirect(target)) {
                        break;
                    }
                    url = target;
                    continue;
                }

                // Local resource path: whether the stream opens or not, the method returns here,
                // so there is no retry and onComplete is not called.
                try {
                    inputStream = url.openStream();
                } catch (Exception e) {
                    log
                            .debug("Failed to load from a file, returning null.",
                                            e);
                    return;
                }
                return;
            }  catch (RetryableException ex) {
                // Retries up to three times; each retry also uses an attempt of the outer loop.
                if (iteration < 3) {
                    log.warn("Recoverable exception thrown while downloading, retrying.", ex);
                    iteration++;
                    continue;
                }

                log.error( "Exception thrown while downloading resource: " + url, ex);

                break;


            } catch (DavException ex) {
                log.error( "Exception thrown while downloading resource: " + url, ex);
                break;


            } catch (ConnectException ex) {
                log.error( "Exception thrown while downloading resource: " + url, ex);
                break;

            } catch (IOException ex) {
                // Only an IOException whose message contains "broken pipe" is logged as retryable;
                // any other is logged as an error and the loop still moves on to its next attempt.
                if (iteration < 3 && ex.getMessage() != null
                        && ex.getMessage().contains("broken pipe")) {
                    log.warn( "IOException thrown while downloading , retrying.", ex);
                    iteration++;
                    continue;
                }
                log.error( "IOException thrown while downloading resource: " + url, ex);

                continue;


            }
            finally {
                // An attempt that ends without a body stream, whether by redirect, challenge or
                // error, releases its connection; a successful one keeps it open for the reader.
                if (method != null) {


                    if (inputStream == null) {
                        method.releaseConnection();

                    }
                }
            }

        }

        onComplete();
    }

    /** True, and logged, when a redirect leads to a local resource, which is not followed. */
    private static boolean isLocalRedirect(URL target) {
        if (UrlResolver.isLocal(target.getProtocol().toLowerCase())) {
            log.error("Server redirected to a local resource.");
            return true;
        }
        return false;
    }

    /**
     * Asks CredentialsPrompter for credentials, passing the challenge's current ones, its NTLM and
     * proxy flags, its scheme and a prompt built with the realm; returns false when the prompt
     * yields none.
     */
    private boolean doAuthentication(AuthChallenge2 authChallenge) {
        log.debug("enter doAuthentication()");
        String prompt = Messages.getMessage(304, authChallenge.getRealm());
        log.debug("IsNTLM: " + authChallenge.isNtlm() + "   " + authChallenge.isProxy()
                + "   " + authChallenge.getRealm());
        log.debug("Requesting credentials.");
        Credentials current = authChallenge.getCredentials();
        Credentials credentials = CredentialsPrompter.getInstance().promptForCredentials(authChallenge.getTarget(),
                current, authChallenge.isNtlm(), authChallenge.isProxy(), prompt, authChallenge.getScheme());
        log.debug("Cred2: " + (credentials == null ? "none" : "provided"));
        if (credentials == null) {
            return false;
        }
        if (authChallenge.isProxy()) {
            // Credentials are stored twice: under the challenge's host and realm, and under the
            // same host with a null realm.
            client.getState().setProxyCredentials(authChallenge.getHost(), authChallenge.getRealm(), credentials);
            client.getState().setProxyCredentials(authChallenge.getHost(), null, credentials);
        } else {
            client.getState().setCredentials(authChallenge.getHost(), authChallenge.getRealm(), credentials);
            client.getState().setCredentials(authChallenge.getHost(), null, credentials);
        }
        return true;
    }




    @Override
    public InputStream getInputStream() {
        return inputStream;
    }


    @Override
    public final byte[] getBody() throws IOException {


        // Null when no stream was kept, as after a 304, an error reply or a failed request.
        if (inputStream == null) {
            return null;
        }

        byte[]body;
        // Reads the whole body into memory and replaces the stream with a buffered copy, so
        // getBody can be called again and getInputStream still yields the bytes.
        inputStream = new ByteArrayInputStream((body = StreamUtils.readBytes(inputStream)));

        return body;
    }

    @Override
    public boolean isNotModified() {
        return notModified;
    }

    @Override
    public int getResponseCode() {
        // Reads from the stored request, so a request must have been configured.
        return method.getStatusCode();
    }

    @Override
    public String getResponseMessage() {
        return method.getStatusText();
    }

    @Override
    public String getCharset() {

        // Only a BodyHttpMethod exposes a response charset; for any other request the charset is
        // null.
        if (method instanceof BodyHttpMethod) {
            return ((BodyHttpMethod) method).getResponseCharset().toString();
        }

        return null;
    }

    
    @Override
    public String getResponseHeader(String header) {
        return getHeaderValues(header).get();
    }
    
    @Override
    public final Optional<String> getHeaderValues(String header) {
        // Empty when no request was configured, when the header is absent or when its value is
        // null; otherwise it holds the value of the header that getHeader returns.
        HttpMethod method;
        NamedValue nv;
        return (
            (method = this.method) == null ?
                Optional.<String>empty() :
                ((nv = method.getHeader(header)) == null ?
                    Optional.<String>empty() :
                            Optional.ofNullable(nv.getValue())));
    }

    @Override
    public List<String> getResponseHeaders(String header) {
        List<String> values = new ArrayList<String>();
        // Iterating the Optional adds its value when present, so the list has no entries or one.
        for (String value : getHeaderValues(header)) {
            values.add(value);
        }
        return values;
    }

    @Override
    public final Parser<Integer> getStatusFuture() {

        // Wraps the status line if there is one and maps it to its numeric code; expectOne carries
        // the message used when there is none.
        return Parser.<StatusLine>ofOptional(Optional.ofNullable(method.getStatusLine())).map(new Function<StatusLine, Integer>() {
            @Override
            public Integer apply(StatusLine statusLine) {
                return statusLine.getStatusCode();
            }
        }).expectOne("Could not get HTTP status");
    }

    @Override
    public String getResponseBody() {
        // Decoding goes through TextBodyReader, which calls getBody and so buffers the stream.
        return textReader.readText();
    }


    @Override
    public List<String> getResponseHeaderNames() {
        // Maps each header of the stored request to its name, in the order getHeaders returns
        // them.
        List<? extends NamedValue> headers = method.getHeaders();

        return Lists.mapList(new Function<NamedValue, String>() {
            @Override
            public String apply(NamedValue header) {
                return header.getName();
            }
        }, headers);
    }
    


}
