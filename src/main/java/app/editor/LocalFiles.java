package app.editor;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Turns the file: URLs of local images in the document into the files they name. */
public final class LocalFiles {

  private LocalFiles() {
  }

  /**
   * The file of a file: URL such as "file:///C:/a%20b.png" or "file:/home/u/a.png". On Windows a
   * URL with a host ("file://server/share/a.png") names the share "\\server\share\a.png".
   */
  public static File resolve(final String fileUrl, final Editor platform) {
    final String normalized = fileUrl.replaceAll("^(?i)file:/+", "file:///");
    try {
      final URI uri = new URI(fileUrl);
      if (uri.getAuthority() != null && !uri.getAuthority().isEmpty() && Platform.isWindows(platform)) {
        return new File("\\\\" + uri.getAuthority() + uri.getPath().replace('/', '\\'));
      }
      return new File(new URI(normalized));
    } catch (final Exception e) {
      // Not a well-formed URI (e.g. an unencoded space): decode the path by hand.
      final String path = normalized.substring("file://".length());
      // URLDecoder turns '+' into a space; encoding it first keeps a literal plus in the file
      // name.
      final String decoded = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
      // "/C:/a b.png" loses its leading slash on Windows to give C:/a b.png.
      return new File(Platform.isWindows(platform) && decoded.matches("/[A-Za-z]:.*") ? decoded.substring(1) : decoded);
    }
  }
}
