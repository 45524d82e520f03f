package app.editor;

import java.net.URI;
import java.net.URISyntaxException;

/** Makes the addresses in an oEmbed response absolute, against the address that was asked. */
public final class OEmbedUrls {

  private OEmbedUrls() {
  }

  /** The url resolved against base (so "//host/embed/1" takes base's scheme); url itself when it cannot be. */
  public static String build(final String base, final String url) {
    // Null and empty text come back unchanged, with no resolving.
    if (url == null || url.isEmpty()) {
      return url;
    }
    try {
      // An absolute url is returned as it stands; a relative one takes its missing parts from
      // base.
      return new URI(base).resolve(new URI(url)).toString();
    } catch (URISyntaxException | IllegalArgumentException e) {
      // Text that does not parse as a URI is kept rather than dropped.
      return url;
    }
  }
}
