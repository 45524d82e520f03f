package app.editor;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * The inner markup of object, video and audio elements, which the document keeps in their
 * eljcontent attribute (URL-encoded in the document's charset, end tag included) rather than as
 * elements of its own.
 */
public final class MediaContent {
  /**
   * Opening tags only. \b keeps "<objects" or "<videox" from matching.
   */
  private static final Pattern START = Pattern.compile("<(object|video|audio)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
  /**
   * A name with an optional value in double quotes, single quotes or none.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'=<>`]+)))?");

  private MediaContent() {
  }

  /** The HTML with each outermost object, video and audio element's content moved into its eljcontent. */
  public static String fold(final String html, final Charset charset) {
    final StringBuilder out = new StringBuilder(html.length());
    final Matcher start = START.matcher(html);
    int done = 0;
    // find(done) searches from done, so a media element inside a folded one is never seen again.
    while (start.find(done)) {
      final String name = start.group(1).toLowerCase(Locale.ENGLISH);
      final int end = endOf(html, name, start.end());
      final String tag = start.group();
      // A self-closing or unclosed tag is left as it is, and the search goes on after it.
      if (end < 0 || tag.endsWith("/>")) {
        out.append(html, done, start.end());
        done = start.end();
        continue;
      }
      out.append(html, done, start.start());
      // The tag loses its '>' to take eljcontent. The encoded content runs to the end of the end
      // tag: "<video src=a>x</video>" keeps "x</video>".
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

  /**
   * The attributes of the one media element in the HTML as the document keeps them: its content in
   * eljcontent, its style as CSS attributes (read by the style sheet).
   */
  public static MutableAttributeSet attributesOf(final String html, final Charset charset, final StyleSheet styles) {
    final MutableAttributeSet set = new SimpleAttributeSet();
    final Matcher start = START.matcher(fold(html, charset));
    if (start.find()) {
      // Drops '<' and the name, so the name is not read as an attribute: "<video src=a>" leaves "
      // src=a>".
      final Matcher attribute = ATTRIBUTE.matcher(start.group().substring(start.group(1).length() + 1));
      while (attribute.find()) {
        final String name = attribute.group(1).toLowerCase(Locale.ENGLISH);
        final String given = attribute.group(2) != null ? attribute.group(2)
            : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
        // An attribute without a value takes its name: controls gives "controls".
        final String value = given == null ? name : unescape(given);
        if ("style".equals(name)) {
          set.addAttributes(styles.getDeclaration(value));
        } else {
          // Known HTML attributes are keyed by HTML.Attribute, others by their plain name.
          final Object key = HTML.getAttributeKey(name);
          set.addAttribute(key == null ? name : key, value);
        }
      }
    }
    return set;
  }

  private static String unescape(final String value) {
    // &amp; comes last, so "&amp;lt;" gives "&lt;" and not "<".
    return value.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  /** Where the end tag of the element of that name that starts before from ends (after its '>'); -1 when it has none. */
  private static int endOf(final String html, final String name, final int from) {
    final Matcher tags = Pattern.compile("<(/?)" + name + "\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
    // Nesting depth of same-name tags. Self-closing opening tags leave it unchanged, so
    // "<video><video/></video>" closes at the last tag.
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
