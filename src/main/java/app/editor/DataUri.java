/*
 * Parses base64 data URIs of the form data:type/subtype;base64,payload into type, subtype and
 * payload, and decodes the payload on demand. Anything else, including URIs with media-type
 * parameters before ";base64", yields a failed Parser carrying a message.
 */
package app.editor;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataUri {
  /**
   * The type may not contain ';' or '/', and the subtype ends at the first ';'. So
   * "data:image/png;base64,AAAA" gives type image, subtype png and payload AAAA, while a charset
   * parameter after the subtype stops the match.
   */
  private static final Pattern DATA_URI_PATTERN = Pattern.compile("^data:([^;/]+)/([^;]+);base64,(.+)$", 32);
  private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");

  private String type;
  public final String subtype;
  private String data;
  public final String contentType;
  public final Charset charset;

  private DataUri(final String type, final String subtype, final String data, final Charset charset) {
     this.type = type;
     this.subtype = subtype;
     this.data = data;
     this.charset = charset;

     this.contentType = type + '/' + subtype;
  }

  public final byte[] decodeData() {
    // Whitespace anywhere in the payload, such as line breaks from wrapped text, is removed before
    // decoding.
    return Base64Codec.decode(WHITESPACE_PATTERN.matcher(this.data).replaceAll(""));
  }

  public static Parser<DataUri> fromUrl(final URL url) {
    return "data".equals(url.getProtocol())
      ? parse(url.toExternalForm())
      : Parser.fail("Can only handle 'data' protocol.");
  }

  public final boolean equals(final Object o1) {
      DataUri o2 = (DataUri)o1;
      DataUri o = this;
      return this.type.equals(o2.type)
      && o.subtype.equals(o2.subtype)
      && o.contentType.equals(o2.contentType)
      && o.data.equals(o2.data)
      && o.charset.equals(o2.charset);
  }

  public static Parser<DataUri> parse(final String url) {
    if (url == null) {
      return Parser.fail("null url");
    }
    final Matcher matcher = DATA_URI_PATTERN.matcher(url);
    if (matcher.matches()
      && matcher.groupCount() == 3) {
      final String type = matcher.group(1);
      final String subtype = matcher.group(2);
      final String data = matcher.group(3);
      // The charset is fixed to US-ASCII, since the pattern lets no charset parameter through.
      final Charset charset = Charsets.US_ASCII;
      return Parser.of(new DataUri(type, subtype, data, charset));
    }
    return Parser.fail("Encountered data URI that I can't handle: " + url);
  }

  public final String toString() {
    return "data:" + this.contentType + ";base64," + this.data;
  }
}
