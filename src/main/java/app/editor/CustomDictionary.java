package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.registry.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The words the user added to the spelling dictionary, kept in the user registry. */
public final class CustomDictionary {
  private static final String KEY = "spellcheck_words";

  private CustomDictionary() {
  }

  /** The added words; none when there is no registry. */
  public static synchronized Collection<String> loadWords() {
    final Registry registry = EditorContext.getRegistry();
    final List<String> words = new ArrayList<String>();
    if (registry != null) {
      words.addAll(Arrays.asList(registry.getProperty(KEY).split("\n")));
      words.remove("");
    }
    return words;
  }

  /** Adds the word to the kept words. */
  public static synchronized void addWord(final String word) {
    final Registry registry = EditorContext.getRegistry();
    final Collection<String> words = loadWords();
    if (registry != null && !words.contains(word)) {
      words.add(word);
      registry.addProperty(KEY, String.join("\n", words));
    }
  }
}
