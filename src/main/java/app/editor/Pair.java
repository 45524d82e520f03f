package app.editor;

/**
 * The pair of the layout code; it is an HtmlAttribute, so it goes wherever one is expected.
 */
public final class Pair<A, B> extends HtmlAttribute<A, B> {

  /**
   * Private, so of is the only way to make one.
   */
  private Pair(final A first, final B second) {
    super(first, second);
  }

  public static <A, B> Pair<A, B> of(final A first, final B second) {
    return new Pair<A, B>(first, second);
  }
}
