package app.editor;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/** Resolves relative URLs against a base, and URL-encodes and decodes text. */
public final class UrlResolver {

  /** Parses one line of text into a URI; a line that is no URI gives its error message. */
  public static final Function<String, Parser<URI>> PARSE_URI = new Function<String, Parser<URI>>() {
    @Override
    public Parser<URI> apply(final String text) {
      try {
        return Parser.of(new URI(text));
      } catch (final URISyntaxException e) {
        return Parser.error(e);
      }
    }
  };

  /** Characters that may stand in a URL as they are; '%' keeps existing escapes. */
  private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

  private UrlResolver() {
  }

  /** The url resolved against base as text; the url unchanged when either cannot be parsed. */
  public static String resolve(final String base, final String url) {
    return UrlUtils.resolve(base, url);
  }

  /** The relative img src and object data URLs of the HTML resolved against base. */
  public static String resolve(final String html, final URL base) {
    // A null base leaves the HTML as it is.
    return base == null ? html : WordPasteCleaner.cleaners.apply(base.toString(), html);
  }

  /** The text URL-encoded in the charset, as stored in encoded attributes. */
  public static String resolve(final String text, final Charset charset) {
    return encode(text, charset);
  }

  /** The url resolved against base (which may be null); null when no URL results. */
  public static URL resolve(final URL base, final String url) {
    try {
      // With a null base only an absolute url gives a result; otherwise null.
      return new URL(base, url);
    } catch (final MalformedURLException e) {
      return null;
    }
  }

  public static URL toUrl(final URL base, final String url) {
    return resolve(base, url);
  }

  /** The path resolved against base, or the reason it could not be. */
  public static Parser<URL> resolveAll(final URL base, final String path) {
    try {
      // Unlike resolve, the parse error is kept instead of becoming null.
      return Parser.of(new URL(base, path));
    } catch (final MalformedURLException e) {
      return Parser.error(e);
    }
  }

  public static String resolveUrl(final String base, final String url) {
    return resolve(base, url);
  }

  /** The url with every character that may not stand in a URL percent-encoded in the charset. */
  public static String resolveUrl(final String url, final Charset charset) {
    final StringBuilder result = new StringBuilder(url.length());
    // Steps by code point so a surrogate pair is encoded as one character in the charset, not as
    // two lone halves.
    for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
      final int c = url.codePointAt(i);
      if (c < 128 && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0)) {
        result.append((char) c);
      } else {
        for (final byte b : new String(Character.toChars(c)).getBytes(charset)) {
          // The byte is signed, so the high nibble is masked: 0xC3 (-61) gives "C3", not a
          // negative digit.
          result.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
              .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
      }
    }
    return result.toString();
  }

  public static String toUri(final String url, final Charset charset) {
    return resolveUrl(url, charset);
  }

  public static String encode(final String text, final Charset charset) {
    // Form encoding: a space becomes '+', not "%20" as in resolveUrl.
    return URLEncoder.encode(text, charset);
  }

  public static String decode(final String text, final Charset charset) {
    // A '+' becomes a space here, unlike UrlDecoder.decode; a broken escape throws
    // IllegalArgumentException.
    return URLDecoder.decode(text, charset);
  }

  /** True for protocols read from this machine rather than over the network. */
  public static boolean isLocal(final String protocol) {
    // Compared as given: "FILE" is not local here; null gives false.
    return "file".equals(protocol) || "jar".equals(protocol);
  }

  public static boolean isLocalProtocol(final String protocol) {
    return protocol != null && isLocal(protocol.toLowerCase());
  }
}
