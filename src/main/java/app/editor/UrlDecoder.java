package app.editor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Reads the %-escapes of URL paths (UTF-8; a '+' stays a '+'). */
public final class UrlDecoder {

  private UrlDecoder() {
  }

  /** The text with its %XX escapes read as UTF-8; text with a broken escape comes back as it is. */
  public static String decode(final String text) {
    if (text.indexOf('%') < 0) {
      return text;
    }
    final StringBuilder out = new StringBuilder();
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 0; i < text.length();) {
      if (text.charAt(i) != '%') {
        out.append(text.charAt(i++));
        continue;
      }
      bytes.reset();
      // Runs of escapes are collected as bytes and turned into text together, so "%C3%A9" gives
      // "é" and not two broken characters.
      while (i < text.length() && text.charAt(i) == '%') {
        // A '%' without two characters after it, or with a non-hex one, leaves the whole text
        // undecoded.
        if (i + 3 > text.length()) {
          return text;
        }
        final int high = Character.digit(text.charAt(i + 1), 16);
        final int low = Character.digit(text.charAt(i + 2), 16);
        if (high < 0 || low < 0) {
          return text;
        }
        bytes.write(high * 16 + low);
        i += 3;
      }
      out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }
    return out.toString();
  }

  /** The name to show for a resource path: its last segment, decoded; "/dav/my%20docs/" gives "my docs". */
  public static String toDisplayName(final String path) {
    String p = path;
    // Every closing slash goes, so a folder names its last segment; "/" alone gives "".
    while (p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return decode(p.substring(p.lastIndexOf('/') + 1));
  }
}
