package app.editor;

import java.util.List;

/** The words of a loaded spelling dictionary, with their suggestions and automatic corrections. */
public interface ValueStore {

  /** The suggestions for a word, best first; empty when there are none. */
  List<String> getValues(String word);

  /** Whether the word is in the dictionary. */
  boolean hasValue(String word);

  /** The word counts as in the dictionary from now on. */
  void add(String word);

  void remove(String word);

  /** The automatic correction of the word, empty when it has none. */
  Optional<String> find(String word);
}
