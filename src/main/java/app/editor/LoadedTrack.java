package app.editor;

import javax.swing.Icon;

/** An embed's kind (photo, video, link, rich), with the oEmbed answer it was made from when just loaded. */
public final class LoadedTrack {

  /** The embed of a data-lorvoria-embed value; empty when the value names no oEmbed type. */
  public static final Function<String, Optional<LoadedTrack>> parseEmbed = new Function<String, Optional<LoadedTrack>>() {
    @Override
    public Optional<LoadedTrack> apply(final String value) {
      return EmbedSupport.parseEmbed.apply(value).map(new Function<String, LoadedTrack>() {
        @Override
        public LoadedTrack apply(final String kind) {
          // Made from the attribute alone: only the kind is known, with no oEmbed answer or
          // preview.
          return new LoadedTrack(kind, Optional.<OEmbedResult>empty(), Optional.<Icon>empty());
        }
      });
    }
  };

  public final String kind;
  public final Optional<OEmbedResult> result;
  /** The thumbnail shown for it in the media dialog. */
  final Optional<Icon> preview;

  private LoadedTrack(final String kind, final Optional<OEmbedResult> result, final Optional<Icon> preview) {
    this.kind = kind;
    this.result = result;
    this.preview = preview;
  }

  LoadedTrack withPreview(final Optional<Icon> icon) {
    // A new track; this one is left unchanged.
    return new LoadedTrack(kind, result, icon);
  }

  public static LoadedTrack of(final OEmbedResult result) {
    // The kind is taken from the answer, limited to the four oEmbed types.
    return new LoadedTrack(result.acceptValues("photo", "video", "link", "rich"), Optional.of(result),
        Optional.<Icon>empty());
  }

  /** The value written to data-lorvoria-embed. */
  @Override
  public String toString() {
    // Only the kind, so parsing it back gives a track without result or preview.
    return kind;
  }
}
