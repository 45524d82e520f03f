package app.editor;

import java.nio.charset.Charset;

/** A request whose response carries a body (GET, POST, PUT), with the charset to read it in. */
public class BodyHttpMethod extends Request {

  /**
   * @param name the method, e.g. "GET"
   * @param url the URL the request goes to
   */
  public BodyHttpMethod(final String name, final String url) {
    super(name, url);
  }

  /** The charset the response's Content-Type names, else the platform's. */
  public Charset getResponseCharset() {
    // Only the response's Content-Type decides; the charset name inside it is read lower-cased.
    final NamedValue type = getHeader("Content-Type");
    if (type != null && type.getValue() != null) {
      final Charset named = CharsetDetector.parseCharsetParam(type.getValue().toLowerCase())
          .flatMap(new Function<Either<String, Charset>, Optional<Charset>>() {
            @Override
            public Optional<Charset> apply(final Either<String, Charset> parsed) {
              // A charset name that cannot be used is dropped here, so the code falls back to the
              // default.
              return parsed.goodOption();
            }
          }).get();
      if (named != null) {
        return named;
      }
    }
    // Used when the header is missing or names no usable charset.
    return HttpConstants.DEFAULT_SYSTEM_CHARSET;
  }
}
