/*
 * Holds a photo's url and pixel size, fixed at construction; equals compares all three, and
 * hashCode mixes them.
 */
package app.editor;

/** The photo of an oEmbed photo response: the image's url and its size. */
public class OEmbedPhoto {
  public final String url;
  public final int width;
  public final int height;

  protected OEmbedPhoto(final String url, final int width, final int height) {
    this.url = url;
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof OEmbedPhoto)) {
      return false;
    }
    final OEmbedPhoto photo = (OEmbedPhoto) other;
    return url.equals(photo.url) && width == photo.width && height == photo.height;
  }

  @Override
  public int hashCode() {
    // For example, a url hashing to 10 at 640x480 gives 10*31 + 640*7 + 480 = 5270, and equal
    // photos always get equal hashes.
    return url.hashCode() * 31 + width * 7 + height;
  }

  @Override
  public String toString() {
    return url + " " + width + "x" + height;
  }
}
