package app.editor;

import javax.swing.Icon;

/** What the media service answered for an address, with its thumbnail loaded. */
public final class Track {
  public final String url;
  public final OEmbedResult result;
  /**
   * Not public: only code in this package reads the preview.
   */
  final Optional<Icon> preview;

  Track(final String url, final OEmbedResult result, final Optional<Icon> preview) {
    this.url = url;
    this.result = result;
    this.preview = preview;
  }
}
