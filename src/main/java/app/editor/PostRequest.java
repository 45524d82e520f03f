/*
 * Sends a POST to its own URL with the encoded parameters written as the UTF-8 request body.
 */
package app.editor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** A POST of url-encoded form parameters. */
public class PostRequest extends BodyHttpMethod {

  public PostRequest(final String url) {
    super("POST", url);
  }

  @Override
  protected String getTargetUrl() {
    return getUrl();
  }

  @Override
  protected void writeBody(final HttpURLConnection http) throws IOException {
    // A Content-Type set earlier is kept; the form type is only the default.
    if (http.getRequestProperty("Content-Type") == null) {
      http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }
    http.setDoOutput(true);
    final OutputStream out = http.getOutputStream();
    try {
      out.write(encodeParameters().getBytes(CharsetConstants.UTF8));
    } finally {
      out.close();
    }
  }
}
