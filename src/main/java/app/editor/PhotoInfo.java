package app.editor;

import java.util.Map;

/** The photo fields read from an oEmbed response's flat map (url, width and height are required). */
public final class PhotoInfo extends OEmbedPhoto {

  private PhotoInfo(final String url, final int width, final int height) {
    super(url, width, height);
  }

  /**
   * A photo is built only when all three fields parse; otherwise the failure message comes back.
   */
  public static Parser<PhotoInfo> parse(final Map<String, String> map) {
    return Parser.zip3(Parser.ofOptional(Attributes.text(map, "url"), "Missing oEmbed url"),
        Attributes.size(map, "width"), Attributes.size(map, "height"),
        new TriFunction<String, Integer, Integer, PhotoInfo>() {
          @Override
          public PhotoInfo apply(final String url, final Integer width, final Integer height) {
            return new PhotoInfo(url, width.intValue(), height.intValue());
          }
        });
  }
}
