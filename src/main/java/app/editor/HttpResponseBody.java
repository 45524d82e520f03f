/*
 * HttpResponse extended with an asynchronous status code, optional header values and the raw body
 * bytes.
 */
package app.editor;

import com.lorvoria.editlive.http.HttpResponse;

import java.io.IOException;

public interface HttpResponseBody extends HttpResponse {

    public Parser<Integer> getStatusFuture();

    public Optional<String> getHeaderValues(final String name);

    public byte[] getBody() throws IOException;
}
