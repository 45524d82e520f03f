package app.editor;

import java.net.URL;

/** A HEAD through the client layer: the status and headers of a URL without its body. */
public final class SimpleUrlRequest extends AbstractHttpResponse {

  /** Sends the request at once. */
  public SimpleUrlRequest(final URL url, final Defaults client) {
    super(url, client);
    // Runs after super, so the url and client are set before the request goes out.
    download();
  }

  @Override
  protected void createMethod() {
    configureMethod(new Request("HEAD", url.toString()));
  }
}
