package app.editor;

/**
 * A value under a name, as an HtmlAttribute pair so that Maps.toMap can key a map by the names.
 */
public final class NamedEntry<V> extends HtmlAttribute<String, V> {

  private NamedEntry(final String name, final V value) {
    super(name, value);
  }

  /**
   * The name is the key half of the pair.
   */
  public static <V> NamedEntry<V> of(final String name, final V value) {
    return new NamedEntry<V>(name, value);
  }
}
