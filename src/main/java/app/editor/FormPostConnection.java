/*
 * Sends an HTTP POST as soon as it is constructed and exposes the reply through the base class.
 * One constructor posts name/value pairs as a URL-encoded body; the other posts a file as the
 * first multipart part, followed by form fields as text parts. Both store their inputs and then
 * call sendRequest. It opens the connection, has openOutputStream apply the request headers and
 * writes the body. It then opens the response stream and passes the response headers to the
 * context's callback. Whether file is null is the only switch between the two body formats.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.http.manager.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FormPostConnection extends AbstractHttpConnection {
    private static final Log log3 = LogFactory.getLog( FormPostConnection.class );
    /**
     * Turns a form field into a text/plain part whose declared charset and written bytes both use
     * CharsetConstants.CHARSET.
     */
    private static final Function<NameValuePair, MultipartPart> nameValueConverter = new Function<NameValuePair, MultipartPart>() {
        public MultipartPart apply(final NameValuePair pair) {
            return MultipartPart.create(pair.getName(), ContentType.text_plain, Optional.NONE_EMPTY, Optional.of(CharsetConstants.CHARSET), new StringBodyWriter(pair.getValue(), CharsetConstants.CHARSET));
        }
    };
    
    /**
     * The stream openers are fields, not direct calls, so debug logging can replace them with
     * wrapped versions before they are used.
     */
    private ThrowingFunction<URLConnection, InputStream, IOException> inputStreamOpener;
    private ThrowingFunction<URLConnection, OutputStream, IOException> outputStreamOpener;
    private File file;
    private List<NameValuePair> nameValues;
    private EditorContext context;
    
    /**
     * Extra request headers from the caller. The list is iterated without a null check, so it must
     * be present, though it may be empty.
     */
    private final List<NameValuePair> headers;
    private final List<MultipartPart> parts;
    
    public FormPostConnection(final EditorContext context, final URL url, final List<NameValuePair> nameValues, final List<NameValuePair> headers) {
        super(url);
        this.inputStreamOpener = new ThrowingFunction<URLConnection, InputStream, IOException>() {
            public InputStream apply(final URLConnection urlConnection) throws IOException {
                return urlConnection.getInputStream();
            }
        };
        this.outputStreamOpener = new ThrowingFunction<URLConnection, OutputStream, IOException>() {
            public OutputStream apply(final URLConnection urlConnection) throws IOException {
                return urlConnection.getOutputStream();
            }
        };
        this.context = context;
        this.nameValues = nameValues;
        this.headers = headers;
        // file stays null, which makes sendRequest take the URL-encoded branch and ignore parts.
        this.parts = Collections.<MultipartPart>emptyList();
        this.sendRequest();
    }
    
    public FormPostConnection(final EditorContext context, final URL url, final File fileToPost, final String partName, final List<NameValuePair> headers, final List<NameValuePair> formFields) {
        super(url);
        this.inputStreamOpener = new ThrowingFunction<URLConnection, InputStream, IOException>() {
            public InputStream apply(final URLConnection urlConnection) throws IOException {
                return urlConnection.getInputStream();
            }
        };
        this.outputStreamOpener = new ThrowingFunction<URLConnection, OutputStream, IOException>() {
            public OutputStream apply(final URLConnection urlConnection) throws IOException {
                return urlConnection.getOutputStream();
            }
        };
        this.file = fileToPost;
        this.context = context;
        this.headers = headers;
        // The file part comes first, then one text part per form field in list order, e.g. fields
        // [title, tag] give parts [file, title, tag]; nameValues stays unset because it is read
        // only when file is null.
        this.parts = Prepend.prepend(MultipartPart.create(partName, ContentType.application_octet_stream, Optional.of(fileToPost.getName()), Optional.<Charset>empty(), new FileBodyWriter(fileToPost)), Lists.mapList(FormPostConnection.nameValueConverter, (Collection<NameValuePair>)formFields));
        this.sendRequest();
    }
    
    private void sendRequest() {
        attachConnection(ConnectionUtils.openConnection(url, HttpConstants.HttpMethod.POST, Optional.empty(), false));
        // When openConnection failed, nothing is written, inputStream stays null and
        // getResponseCode is not called.
        if (connection == null) {
            return;
        }
        if (this.file != null) {
            // These are set before openOutputStream runs, and caller headers applied there with
            // the same names replace them.
            this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------------314159265358979323846");
            this.connection.setRequestProperty("Accept", "application/octet-stream");
        }
        try {
            final OutputStream out = this.openOutputStream();
            if (this.file == null) {
                // URL-encoded body: name=value pairs joined by '&'
                final StringBuilder buffer = new StringBuilder();
                final Iterator<NameValuePair> iterator = this.nameValues.iterator();
                while (iterator.hasNext()) {
                    final NameValuePair pair = iterator.next();
                    // Only values are encoded and names are appended as given; e.g. pairs a=1 and
                    // b=2 become 'a=1&b=2', with no trailing '&'.
                    buffer.append(pair.getName()).append('=').append(UrlResolver.encode(pair.getValue(), CharsetConstants.CHARSET));
                    if (iterator.hasNext()) {
                        buffer.append('&');
                    }
                }
                final String s = buffer.toString();
                try {
                    // getBytes() without an argument uses the platform default charset.
                    out.write(s.getBytes());
                }
                catch (IOException e) {
                    log3.error((Object)("Could not write name/value pair data to " + this.url), (Throwable)e);
                    // Throwing skips reading the response; the finally block below still flushes
                    // and closes the stream first.
                    throw new StreamException();
                }
                finally {
                    try {
                        try {
                            // Flush and close are nested so that close runs even when flush fails;
                            // an IOException from either is only logged.
                            out.flush();
                        }
                        finally {
                            out.close();
                        }
                    }
                    catch (IOException ee) {
                        log3.warn((Object)("Failed to close input and output streams to '" + this.url + "'."), (Throwable)ee);
                    }
                }
            }
            else {
                MultipartEncoder.writeMultipart(out, this.parts);
            }
            try {
                if (log3.isDebugEnabled()) {
                    log3.debug((Object)"Input stream retrieved from oracle connection.");
                    this.inputStreamOpener = (ThrowingFunction<URLConnection, InputStream, IOException>)ReadTrackingInputStream.wrap(this.inputStreamOpener);
                    log3.debug((Object)("HTTP response headers were: " + this.connection.getHeaderFields()));
                }
                // A failure here is logged and leaves inputStream null, so getBody returns null,
                // but the response headers are still processed.
                this.inputStream = this.inputStreamOpener.apply(this.connection);
            }
            catch (IOException e) {
                log3.error((Object)"Failed to open a stream to receive the post response body.", (Throwable)e);
            }
            // Passes the response headers and this connection's body to the context's callback,
            // only for http and https URLs when a callback is set.
            ConnectionUtils.processResponseHeaders(this.connection, this.context, this.url, this);
        }
        catch (StreamException ex) {}
        // Runs on both paths for its side effect: it reads the status and logs a failure with a
        // fallback to 404; the value is discarded.
        this.getResponseCode();
    }
    
    private OutputStream openOutputStream() throws StreamException {
        try {
            final Iterator<NameValuePair> iterator = this.headers.iterator();
            while (iterator.hasNext()) {
                final NameValuePair header = iterator.next();
                // setRequestProperty replaces earlier values of the same name, so caller headers
                // override the Content-Type and Accept set in sendRequest, and callback headers
                // applied next override both.
                this.connection.setRequestProperty(header.getName(), header.getValue());
            }
            if (this.file != null) {
                // Callback request headers are added only for file posts, looked up by the file's
                // path.
                ConnectionUtils.applyRequestHeaders(this.connection, this.context, this.file);
            }
            if (log3.isDebugEnabled()) {
                log3.debug((Object)("Output stream opened with oracle connection. HTTP request headers: " + this.connection.getRequestProperties()));
                this.outputStreamOpener = (ThrowingFunction<URLConnection, OutputStream, IOException>)DebugOutputStreams.wrapOutput(this.outputStreamOpener);
            }
            return this.outputStreamOpener.apply(this.connection);
        }
        catch (IOException e) {
            log3.error((Object)("Failed to obtain output stream to write data to " + this.url), (Throwable)e);
            // sendRequest catches this to abandon the post before the response is read.
            throw new StreamException();
        }
    }
}
