/*
 * Holds the optional metadata of an oEmbed response, each field an Optional set once by the
 * protected constructor. equals and hashCode both go through fields(), so they compare the same
 * nine fields in one fixed order. toString lays the fields out in groups.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

/** The fields any oEmbed response may carry beside its type: title, author, provider, thumbnail. */
public class OEmbedMeta {
  public final Optional<String> title;
  public final Optional<String> authorName;
  public final Optional<String> authorUrl;
  public final Optional<String> providerName;
  public final Optional<String> providerUrl;
  public final Optional<Integer> cacheAge;
  /** The thumbnail's url, width and height come all three or not at all. */
  public final Optional<String> thumbnailUrl;
  public final Optional<Integer> thumbnailWidth;
  public final Optional<Integer> thumbnailHeight;

  protected OEmbedMeta(final Optional<String> title, final Optional<String> authorName, final Optional<String> authorUrl,
      final Optional<String> providerName, final Optional<String> providerUrl, final Optional<Integer> cacheAge,
      final Optional<String> thumbnailUrl, final Optional<Integer> thumbnailWidth, final Optional<Integer> thumbnailHeight) {
    this.title = title;
    this.authorName = authorName;
    this.authorUrl = authorUrl;
    this.providerName = providerName;
    this.providerUrl = providerUrl;
    this.cacheAge = cacheAge;
    this.thumbnailUrl = thumbnailUrl;
    this.thumbnailWidth = thumbnailWidth;
    this.thumbnailHeight = thumbnailHeight;
  }

  /**
   * Two instances are equal exactly when these nine-element lists are equal position by position.
   * A field added to the class but not listed here is ignored by equals and hashCode.
   */
  private List<Object> fields() {
    return Arrays.<Object>asList(title, authorName, authorUrl, providerName, providerUrl, cacheAge, thumbnailUrl,
        thumbnailWidth, thumbnailHeight);
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof OEmbedMeta && fields().equals(((OEmbedMeta) other).fields());
  }

  @Override
  public int hashCode() {
    return fields().hashCode();
  }

  @Override
  public String toString() {
    // Separates author name and url with a space, and writes the thumbnail as url, then width "x"
    // height. Each Optional appears as its own toString.
    return "title=" + title + ", author=" + authorName + " " + authorUrl + ", provider=" + providerName + " "
        + providerUrl + ", cacheAge=" + cacheAge + ", thumbnail=" + thumbnailUrl + " " + thumbnailWidth + "x"
        + thumbnailHeight;
  }
}
