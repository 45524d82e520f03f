package app.editor;

import java.util.Locale;

/** The container format of a media source, as the subtype of its MIME type (video/mp4). */
public enum Format {
  /**
   * NONE is never returned by FROM_SUBTYPE, not even for an empty subtype.
   */
  NONE("", ""), MP4("mp4", "MP4"), OGG("ogg", "Ogg"), WEBM("webm", "WebM");

  /** The format of a MIME subtype (any case); empty for one not listed. */
  public static final Function<String, Optional<Format>> FROM_SUBTYPE = new Function<String, Optional<Format>>() {
    @Override
    public Optional<Format> apply(final String subtype) {
      // The English locale keeps lower-casing independent of the default locale, for example a
      // Turkish one.
      final String name = subtype.trim().toLowerCase(Locale.ENGLISH);
      for (final Format format : values()) {
        if (format != NONE && format.subtype.equals(name)) {
          return Optional.of(format);
        }
      }
      return Optional.empty();
    }
  };

  public final String subtype;
  private final String label;

  Format(final String subtype, final String label) {
    this.subtype = subtype;
    this.label = label;
  }

  @Override
  public String toString() {
    // This label is what is shown for the format; NONE shows as empty text.
    return label;
  }
}
