package app.editor;

/**
 * One dictionary of a spelling archive: a compiled word list with its properties (an FSA
 * dictionary as the morfologik speller reads it), or a list of automatic corrections.
 */
public final class DictionaryFile {
  /**
   * For a word list this is the entry name without ".dict"; for a list of corrections it is the
   * whole entry name.
   */
  final String name;
  /** The word list and its properties; null for a list of corrections. */
  final byte[] words;
  /**
   * The word list's .info content, as the speller reads it; null for a list of corrections.
   */
  final byte[] properties;
  /** The lines {@code misspelling=correction} of a list of corrections; null for a word list. */
  final String corrections;

  /**
   * Private, so only the two factories build one, and exactly one kind of content is set.
   */
  private DictionaryFile(final String name, final byte[] words, final byte[] properties, final String corrections) {
    this.name = name;
    this.words = words;
    this.properties = properties;
    this.corrections = corrections;
  }

  static DictionaryFile wordList(final String name, final byte[] words, final byte[] properties) {
    return new DictionaryFile(name, words, properties, null);
  }

  static DictionaryFile corrections(final String name, final String lines) {
    return new DictionaryFile(name, null, null, lines);
  }

  @Override
  public String toString() {
    return name;
  }
}
