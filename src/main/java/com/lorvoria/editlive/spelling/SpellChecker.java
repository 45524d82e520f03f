package com.lorvoria.editlive.spelling;

import java.util.List;

/** A loaded spelling engine: judges words, suggests corrections and learns added words. */
public interface SpellChecker {

  /** The corrections of the word, best first; empty when there are none. */
  List<String> suggest(String word);

  /** Whether the word is spelt correctly. */
  boolean correct(String word);

  /** Counts the word as correct from now on. */
  void addWord(String word);

  /** The automatic correction of the word, or null when it has none. */
  String autoCorrect(String word);

  /**
   * DictionaryChangedListener declares no methods, so a listener is only held, never called
   * through it.
   */
  void addDictionaryChangedListener(DictionaryChangedListener listener);

  void removeDictionaryChangedListener(DictionaryChangedListener listener);
}
