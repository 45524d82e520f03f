package app.editor;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inner markup of object, video and audio elements, which the document keeps in their
 * eljcontent attribute (URL-encoded in the document's charset, end tag included) rather than as
 * elements of its own.
 */
public final class MediaContent {
  private static final Pattern START = Pattern.compile("<(object|video|audio)\\b[^>]*>", Pattern.CASE_INSENSITIVE);

  private MediaContent() {
  }

  /** The HTML with each outermost object, video and audio element's content moved into its eljcontent. */
  public static String fold(final String html, final Charset charset) {
    final StringBuilder out = new StringBuilder(html.length());
    final Matcher start = START.matcher(html);
    int done = 0;
    while (start.find(done)) {
      final String name = start.group(1).toLowerCase(Locale.ENGLISH);
      final int end = endOf(html, name, start.end());
      final String tag = start.group();
      if (end < 0 || tag.endsWith("/>")) {
        out.append(html, done, start.end());
        done = start.end();
        continue;
      }
      out.append(html, done, start.start());
      out.append(tag, 0, tag.length() - 1).append(" eljcontent=\"")
          .append(UrlResolver.encode(html.substring(start.end(), end), charset)).append("\">");
      done = end;
    }
    return out.append(html.substring(done)).toString();
  }

  /** The kept content of an element, decoded; empty when it has none. */
  public static String contentOf(final Object eljcontent, final Charset charset) {
    return eljcontent == null ? "" : UrlResolver.decode(eljcontent.toString(), charset);
  }

  /** Where the end tag of the element of that name that starts before from ends (after its '>'); -1 when it has none. */
  private static int endOf(final String html, final String name, final int from) {
    final Matcher tags = Pattern.compile("<(/?)" + name + "\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
    int depth = 1;
    int at = from;
    while (tags.find(at)) {
      depth += tags.group(1).isEmpty() ? (tags.group().endsWith("/>") ? 0 : 1) : -1;
      if (depth == 0) {
        return tags.end();
      }
      at = tags.end();
    }
    return -1;
  }
}
