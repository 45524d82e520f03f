package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import morfologik.speller.Speller;
import morfologik.stemming.Dictionary;

/**
 * Builds the word store of a spell checker: the word lists are judged by the morfologik speller,
 * the user's own words count as correct, and the lists of corrections give the automatic ones.
 */
public final class DictionaryBuilder {
  private static final Log log = LogFactory.getLog(DictionaryBuilder.class);

  private DictionaryBuilder() {
  }

  /**
   * @param properties maxEditDistance (how many edits a suggestion may be from the word) and
   *     maxSuggestions
   * @param ignoreWords words that are correct whatever the word lists say
   */
  public static ValueStore build(final List<DictionaryFile> files, final Properties properties,
      final Collection<String> ignoreWords) {
    // Both properties must be integers, with blanks around them allowed. Other text throws
    // NumberFormatException, and no store is built.
    final int distance = Integer.parseInt(properties.getProperty("maxEditDistance", "1").trim());
    final int limit = Integer.parseInt(properties.getProperty("maxSuggestions", "8").trim());
    final List<Speller> spellers = new ArrayList<Speller>();
    final Map<String, String> corrections = new HashMap<String, String>();
    for (final DictionaryFile file : files) {
      // An entry with corrections is a list of corrections; any other entry is read as a word
      // list.
      if (file.corrections == null) {
        try {
          spellers.add(new Speller(Dictionary.read(new ByteArrayInputStream(file.words),
              new ByteArrayInputStream(file.properties)), distance));
        } catch (IOException | RuntimeException e) {
          log.warn("Unable to read the word list " + file, e);
        }
      } else {
        // All correction lists fill one map, so a later file's entry for the same misspelling
        // wins.
        readCorrections(file.corrections, corrections);
      }
    }
    // With no word lists, every word not accepted is wrong and no suggestions come.
    return new Store(spellers, corrections, ignoreWords, limit);
  }

  /** Lines {@code wrong|other wrong=right}, optionally followed by a tab and a note; # starts a comment. */
  private static void readCorrections(final String text, final Map<String, String> corrections) {
    for (final String line : text.split("\r?\n")) {
      final int equals = line.indexOf('=');
      // A line with no '=', or with '=' first, names no misspelling and is skipped.
      if (line.startsWith("#") || equals <= 0) {
        continue;
      }
      // The correction ends at the first tab or '|'. "teh|hte=the\tnote" maps both "teh" and "hte"
      // to "the".
      final String right = line.substring(equals + 1).split("[\t|]")[0].trim();
      for (final String wrong : line.substring(0, equals).split("\\|")) {
        if (!wrong.trim().isEmpty() && !right.isEmpty()) {
          corrections.put(wrong.trim(), right);
        }
      }
    }
  }

  /** The store; the speller keeps state between calls, so each call holds the lock. */
  private static final class Store implements ValueStore {
    private final List<Speller> spellers;
    private final Map<String, String> corrections;
    private final Set<String> accepted;
    private final int limit;

    Store(final List<Speller> spellers, final Map<String, String> corrections, final Collection<String> accepted,
        final int limit) {
      this.spellers = spellers;
      this.corrections = corrections;
      // The accepted words are copied, so add and remove never touch the caller's collection.
      this.accepted = new HashSet<String>(accepted);
      this.limit = limit;
    }

    @Override
    public synchronized List<String> getValues(final String word) {
      // Keeps the order the spellers give and drops a suggestion that two lists both make.
      final Set<String> found = new LinkedHashSet<String>();
      // An empty word has no capital, and its first character is never read.
      final boolean capital = !word.isEmpty() && Character.isUpperCase(word.charAt(0));
      for (final Speller speller : spellers) {
        for (final String replacement : speller.findReplacements(word)) {
          // A capitalised word keeps its capital in the suggestions.
          found.add(capital ? Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1) : replacement);
        }
      }
      final List<String> values = new ArrayList<String>(found);
      // Only the first limit suggestions are kept; a negative limit throws.
      return Collections.unmodifiableList(values.subList(0, Math.min(limit, values.size())));
    }

    @Override
    public synchronized boolean hasValue(final String word) {
      if (accepted.contains(word)) {
        return true;
      }
      for (final Speller speller : spellers) {
        if (!speller.isMisspelled(word)) {
          return true;
        }
      }
      // The word lists hold no possessives: "Mary's" is right when "Mary" is.
      return word.matches(".+['\u2019][sS]") && hasValue(word.substring(0, word.length() - 2));
    }

    @Override
    public synchronized void add(final String word) {
      accepted.add(word);
    }

    @Override
    public synchronized void remove(final String word) {
      accepted.remove(word);
    }

    @Override
    public Optional<String> find(final String word) {
      return Optional.ofNullable(corrections.get(word));
    }
  }
}
