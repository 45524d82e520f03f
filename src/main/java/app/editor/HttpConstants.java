package app.editor;

import java.nio.charset.Charset;

/** Constants of the URLConnection HTTP layer. */
public final class HttpConstants {

  /** The charset of a response that names none. */
  public static final Charset DEFAULT_SYSTEM_CHARSET = Charset.defaultCharset();

  private HttpConstants() {
  }

  /** The request methods; the name is what goes on the request line. */
  public enum HttpMethod {
    GET,
    POST,
    PUT,
    HEAD
  }
}
