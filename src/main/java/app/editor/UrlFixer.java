package app.editor;

import java.net.MalformedURLException;
import java.net.URL;

/** Mends URLs typed or written by hand before they are requested. */
public final class UrlFixer {

  private UrlFixer() {
  }

  /**
   * Encodes spaces, which a request line cannot carry, and on Windows reads "file://C:/x" (a
   * drive taken for a host) as "file:/C:/x". The URL is given back as it was when no fix applies.
   */
  public static URL fixUrl(final URL url, final Editor platform) {
    String text = url.toExternalForm().replace(" ", "%20");
    if (platform.operatingSystem == OperatingSystem.WINDOWS && "file".equals(url.getProtocol())
        && url.getHost().matches("[A-Za-z]")) {
      text = "file:/" + url.getHost() + ":" + url.getFile();
    }
    // When nothing changed, the same URL object comes back without reparsing.
    if (text.equals(url.toExternalForm())) {
      return url;
    }
    try {
      return new URL(text);
    } catch (final MalformedURLException e) {
      return url;
    }
  }
}
