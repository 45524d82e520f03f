package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * Reports the word at the caret (event 381), which spelling suggestions and synonyms are looked
 * up for; the value is null when the caret is not on a word.
 */
public final class SpellCheckAction implements Action3 {
  public static final int WORD = 381;

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    // Always one event, even when the word is null.
    return Collections.singleton(EventFactory.create(WORD, wordAt(pane, pane.getCaretPosition())));
  }

  private static String wordAt(final EditorPane pane, final int position) {
    try {
      final int start = Utilities.getWordStart(pane, position);
      final int end = Utilities.getWordEnd(pane, position);
      final String word = pane.getDocument().getText(start, end - start).trim();
      // The word is trimmed, and text that starts with a non-letter, such as space or punctuation,
      // gives null.
      return word.isEmpty() || !Character.isLetterOrDigit(word.charAt(0)) ? null : word;
    } catch (BadLocationException e) {
      // A caret position outside the text gives null rather than an error.
      return null;
    }
  }

  @Override
  public void finish() {
  }
}
