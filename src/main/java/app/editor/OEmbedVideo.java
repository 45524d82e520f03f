package app.editor;

/** The video of an oEmbed video response: its player markup and size, and the player's address. */
public class OEmbedVideo {
  public final String html;
  public final int width;
  public final int height;
  /** The player's address (the src in the markup), as the page will load it. */
  public final String url;

  /**
   * html and url must not be null: equals and hashCode read them unguarded.
   */
  protected OEmbedVideo(final String html, final int width, final int height, final String url) {
    this.html = html;
    this.width = width;
    this.height = height;
    this.url = url;
  }

  /**
   * Returns a new video because the fields are final; html and size carry over unchanged.
   */
  public final OEmbedVideo withUrl(final String newUrl) {
    return new OEmbedVideo(html, width, height, newUrl);
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof OEmbedVideo)) {
      return false;
    }
    final OEmbedVideo video = (OEmbedVideo) other;
    // The player address counts as well, so the same markup with another url is a different video.
    return html.equals(video.html) && width == video.width && height == video.height && url.equals(video.url);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals.
    return (html.hashCode() * 31 + url.hashCode()) * 31 + width * 7 + height;
  }

  @Override
  public String toString() {
    return url + " " + width + "x" + height + " " + html;
  }
}
