package app.editor;

import com.lorvoria.editlive.spelling.SpellChecker;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

/** The spell-check key handler: a typed word end auto-corrects the word before the caret. */
public final class EventFilter extends KeyAdapter {
  private final EditorPane pane;
  private final SpellCheckService service;
  private final Supplier<? extends Optional<? extends SpellChecker>> checker;
  private final Supplier<Boolean> autoCorrect;

  /**
   * @param checker the loaded checker, empty while there is none; asked at each word end
   * @param autoCorrect whether auto-correct is on now
   */
  public EventFilter(final EditorPane pane, final SpellCheckService service,
      final Supplier<? extends Optional<? extends SpellChecker>> checker, final Supplier<Boolean> autoCorrect) {
    this.pane = pane;
    this.service = service;
    this.checker = checker;
    this.autoCorrect = autoCorrect;
  }

  /** Key listeners hear a typed key before it goes into the text, so the word ends at the caret. */
  @Override
  public void keyTyped(final KeyEvent e) {
    final char c = e.getKeyChar();
    // Only a typed non-word character with no Ctrl, Meta or Alt ends a word. Nothing happens when
    // the pane is read-only, text is selected, checking is suspended, or auto-correct is off or
    // null.
    if (c == KeyEvent.CHAR_UNDEFINED || isWordChar(c) || e.isControlDown() || e.isMetaDown() || e.isAltDown()
        || !pane.isEditable() || pane.getSelectionStart() != pane.getSelectionEnd()
        || service.getSuspender().isSuspended() || !Boolean.TRUE.equals(autoCorrect.get())) {
      return;
    }
    // The checker is asked again each time, so one that loads later takes effect without a new
    // filter.
    final Optional<? extends SpellChecker> loaded = checker.get();
    if (loaded.isPresent()) {
      correctWordBefore(pane.getCaretPosition(), loaded.get());
    }
  }

  private void correctWordBefore(final int end, final SpellChecker speller) {
    try {
      // The word is looked for only from the start of the caret's paragraph, so it never spans a
      // paragraph break.
      final int lineStart = pane.getEditorDocument().getParagraphElement(end).getStartOffset();
      final String line = pane.getDocument().getText(lineStart, end - lineStart);
      int start = line.length();
      // Apostrophes count as word characters, so "dont" and "don't" are each one word.
      while (start > 0 && isWordChar(line.charAt(start - 1))) {
        start--;
      }
      final String word = line.substring(start);
      // This is empty when the caret follows a non-word character, such as a second space.
      if (word.isEmpty()) {
        return;
      }
      final String correction = speller.autoCorrect(word);
      if (correction != null && !correction.equals(word)) {
        // Selecting the word and then replacing the selection swaps only those characters. The
        // caret ends after the correction.
        pane.setCaretPosition(lineStart + start);
        pane.moveCaretPosition(end);
        pane.replaceSelection(correction);
      }
    } catch (final BadLocationException ex) {
      // A bad offset gives the look and feel's error feedback instead of escaping the key handler.
      UIManager.getLookAndFeel().provideErrorFeedback(pane);
    }
  }

  private static boolean isWordChar(final char c) {
    return Character.isLetterOrDigit(c) || c == '\'';
  }
}
