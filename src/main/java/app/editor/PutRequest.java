package app.editor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** A PUT of a body, e.g. a file into a WebDAV folder; form parameters go into the query. */
public class PutRequest extends BodyHttpMethod {

  private InputStream body;
  private boolean expectContinue;

  public PutRequest(final String url) {
    super("PUT", url);
  }

  /** The body to send; it is read to its end and closed when the request goes out. */
  public final void setBody(final InputStream body) {
    this.body = body;
  }

  /** Asks the server to agree (100 Continue) before the body is sent. */
  public final void setExpectContinue() {
    expectContinue = true;
    // The header alone does not make the connection wait, so the flag also switches it to
    // streaming below.
    setHeader("Expect", "100-continue");
  }

  @Override
  protected void writeBody(final HttpURLConnection http) throws IOException {
    // With no body nothing is written and no output is requested.
    if (body == null) {
      return;
    }
    http.setDoOutput(true);
    if (expectContinue) {
      // The connection waits for 100 Continue only when it streams the body.
      if (body instanceof FileInputStream) {
        // Sends a Content-Length equal to the file's size.
        http.setFixedLengthStreamingMode(((FileInputStream) body).getChannel().size());
      } else {
        // An unknown length is sent in 8192-byte chunks.
        http.setChunkedStreamingMode(8192);
      }
    }
    final OutputStream out = http.getOutputStream();
    try {
      StreamUtils.copyStream(body, out);
    } finally {
      // Both streams are closed even when the copy fails, so the body cannot be sent again.
      out.close();
      body.close();
    }
  }
}
