package app.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the outside thesaurus engine. Its licence check refuses every caller, as the
 * engine's does for an editor it does not license; the lookups work on the sources added.
 */
public class ThesaurusDictionary {
  private final Map<String, List<String>> entries = new LinkedHashMap<String, List<String>>();

  /** The engine's licence check; this stand-in licenses no one, so it always throws. */
  public static void check(final Integer product, final Integer key) {
    throw new SecurityException("The thesaurus engine refused the licence check.");
  }

  public void addSources(final ThesaurusSource[] sources) throws IOException {
    for (final ThesaurusSource source : sources) {
      try (BufferedReader in = source.open()) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          final String[] fields = line.split("\\|");
          if (!line.startsWith("#") && fields.length > 1 && !fields[0].trim().isEmpty()) {
            final List<String> synonyms = new ArrayList<String>();
            for (final String field : Arrays.asList(fields).subList(1, fields.length)) {
              if (!field.trim().isEmpty()) {
                synonyms.add(field.trim());
              }
            }
            entries.put(fields[0].trim(), synonyms);
          }
        }
      }
    }
  }

  /** The entries of the word: those whose text, without its bracketed qualifier, is the word or starts with it and a space. */
  public Enumeration findEntries(final String word) {
    final String key = word.trim().toLowerCase(Locale.ENGLISH);
    final List<String> found = new ArrayList<String>();
    for (final String entry : entries.keySet()) {
      final String base = (entry.indexOf('(') > 0 ? entry.substring(0, entry.indexOf('(')) : entry).trim()
          .toLowerCase(Locale.ENGLISH);
      if (base.equals(key) || base.startsWith(key + " ")) {
        found.add(entry);
      }
    }
    return Collections.enumeration(found);
  }

  /** The synonyms of the entry (its whole text); none when there is no such entry. */
  public Enumeration findSynonyms(final String entry) {
    final List<String> synonyms = entries.get(entry);
    return Collections.enumeration(synonyms == null ? Collections.<String>emptyList() : synonyms);
  }
}
