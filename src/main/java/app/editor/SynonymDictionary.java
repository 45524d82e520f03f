package app.editor;

import java.util.Enumeration;

/** The thesaurus engine's dictionary as the editor's thesaurus looks words up in it. */
public class SynonymDictionary extends ThesaurusDictionary {

  /** The synonyms of an entry the lookup gave. */
  public Enumeration getSynonyms(final String entry) {
    // The entry is passed on unchanged to findSynonyms.
    return findSynonyms(entry);
  }
}
