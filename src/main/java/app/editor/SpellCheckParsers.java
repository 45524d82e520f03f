package app.editor;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two ways of cutting text into words: the standard one at the word boundaries of the
 * language rules, the alternative one at white space only (so "e-mail" stays one word).
 */
public final class SpellCheckParsers {

  private SpellCheckParsers() {
  }

  public static final Function<String, SpellCheckParser> STANDARD = new Function<String, SpellCheckParser>() {
    @Override
    public SpellCheckParser apply(final String text) {
      final List<String> words = new ArrayList<String>();
      final BreakIterator boundaries = BreakIterator.getWordInstance();
      boundaries.setText(text);
      // Pairs each boundary with the next one. Empty text gives no words.
      for (int start = boundaries.first(), end = boundaries.next(); end != BreakIterator.DONE;
          start = end, end = boundaries.next()) {
        final String word = text.substring(start, end);
        // Drops the pieces between words, so "Hi, you" gives "Hi" and "you".
        if (Character.isLetterOrDigit(word.codePointAt(0))) {
          words.add(word);
        }
      }
      return words::iterator;
    }
  };

  public static final Function<String, SpellCheckParser> ALTERNATIVE = new Function<String, SpellCheckParser>() {
    @Override
    public SpellCheckParser apply(final String text) {
      final List<String> words = new ArrayList<String>(Arrays.asList(text.trim().split("\\s+")));
      // A blank text splits to [""], which this empties. After the trim no other empty word can
      // occur.
      words.remove("");
      return words::iterator;
    }
  };
}
