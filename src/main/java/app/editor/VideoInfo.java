package app.editor;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The video fields read from an oEmbed response's flat map (html, width and height are required). */
public final class VideoInfo extends OEmbedVideo {
  /**
   * \b also matches after '-', so a data-src before the real src is taken; the value ends at the
   * first quote of either kind.
   */
  private static final Pattern SRC = Pattern.compile("\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

  private VideoInfo(final String html, final int width, final int height, final String url) {
    super(html, width, height, url);
  }

  public static Parser<VideoInfo> parse(final Map<String, String> map) {
    return Parser.zip3(Parser.ofOptional(Attributes.text(map, "html"), "Missing oEmbed html"),
        Attributes.size(map, "width"), Attributes.size(map, "height"),
        new TriFunction<String, Integer, Integer, VideoInfo>() {
          @Override
          public VideoInfo apply(final String html, final Integer width, final Integer height) {
            return new VideoInfo(html, width.intValue(), height.intValue(), playerOf(html));
          }
        });
  }

  /** The first src in the markup, e.g. the iframe's; empty when there is none. */
  private static String playerOf(final String html) {
    final Matcher matcher = SRC.matcher(html);
    return matcher.find() ? matcher.group(1) : "";
  }
}
