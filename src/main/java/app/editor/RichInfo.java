package app.editor;

import java.util.Map;

/** The rich fields read from an oEmbed response's flat map (html, width and height are required). */
public final class RichInfo extends OEmbedRich {

  private RichInfo(final String html, final int width, final int height) {
    super(html, width, height);
  }

  public static Parser<RichInfo> parse(final Map<String, String> map) {
    // A RichInfo only when all three fields parse; a missing html fails with the given message.
    return Parser.zip3(Parser.ofOptional(Attributes.text(map, "html"), "Missing oEmbed html"),
        Attributes.size(map, "width"), Attributes.size(map, "height"),
        new TriFunction<String, Integer, Integer, RichInfo>() {
          @Override
          public RichInfo apply(final String html, final Integer width, final Integer height) {
            return new RichInfo(html, width.intValue(), height.intValue());
          }
        });
  }
}
