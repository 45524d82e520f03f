package com.lorvoria.editlive.spelling;

import java.util.Collection;

/** Loads the spelling engine of the editor's language. */
public interface SpellerLoader {

  /**
   * @param dictionaries the user's own words, which the checker counts as correct
   */
  SpellChecker load(Collection<String> dictionaries) throws SpellerLoaderException;
}
