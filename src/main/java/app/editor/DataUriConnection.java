/*
 * Serves a data URL as a URLConnection. open parses the URL, decodes the payload once into memory
 * and reports the parsed content type and charset, so nothing is fetched from the network.
 */
package app.editor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public final class DataUriConnection extends URLConnection {
  private final byte[] bytes;
  private final String contentType;
  private final Charset charset;

  public static URLConnection open(final URL url) throws IOException {
    final Parser<DataUri> parsed = DataUri.fromUrl(url);
    if (parsed.isNone()) {
      // A parse failure surfaces as one IOException whose message joins all parser messages with
      // newlines.
      throw new IOException(Strings.join("\n", parsed.getMessages()));
    }

    final DataUri dataUri = parsed.current().orDie();
    return new DataUriConnection(url, dataUri.decodeData(), dataUri.contentType, dataUri.charset);
  }

  private DataUriConnection(final URL url, final byte[] bytes, final String contentType, final Charset charset) {
    super(url);
    this.bytes = bytes;
    this.contentType = contentType;
    this.charset = charset;
  }

  /**
   * Nothing to connect to, because the bytes were already decoded in open.
   */
  public final void connect() {
  }

  public final String getContentType() {
          return this.contentType;
  }

  public final int getContentLength() {
          return this.bytes.length;
  }

  public final InputStream getInputStream() {
          // Each call returns a fresh stream over the same bytes, so the content can be read more
          // than once.
          return new ByteArrayInputStream(this.bytes);
  }

  public final String getContentEncoding() {
          return this.charset.toString();
  }
}
