package app.editor;

/** The payload of an oEmbed link response, which has no fields of its own. */
public class OEmbedLink {

  /**
   * All instances compare equal because there are no fields.
   */
  protected OEmbedLink() {
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof OEmbedLink;
  }

  @Override
  public int hashCode() {
    // Constant, to match equals treating every instance as the same.
    return 1;
  }

  @Override
  public String toString() {
    return "link";
  }
}
