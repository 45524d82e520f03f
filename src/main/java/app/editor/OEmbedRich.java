/*
 * Holds rich markup and its pixel size, fixed at construction; equals compares all three, and
 * hashCode mixes them.
 */
package app.editor;

/** The content of an oEmbed rich response: its markup and size. */
public class OEmbedRich {
  public final String html;
  public final int width;
  public final int height;

  protected OEmbedRich(final String html, final int width, final int height) {
    this.html = html;
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof OEmbedRich)) {
      return false;
    }
    final OEmbedRich rich = (OEmbedRich) other;
    return html.equals(rich.html) && width == rich.width && height == rich.height;
  }

  @Override
  public int hashCode() {
    // For example, markup hashing to 2 at 300x200 gives 2*31 + 300*7 + 200 = 2362.
    return html.hashCode() * 31 + width * 7 + height;
  }

  @Override
  public String toString() {
    return width + "x" + height + " " + html;
  }
}
