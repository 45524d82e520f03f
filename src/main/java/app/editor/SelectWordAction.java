package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/** Selects the word at the caret, as the word caret moves find its start and end. */
public final class SelectWordAction extends TextAction {

  public SelectWordAction() {
    super("select-word");
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final JTextComponent target = getTextComponent(e);
    if (target == null) {
      return;
    }
    try {
      final int offset = target.getCaretPosition();
      // The start and end are both found from the same caret offset.
      final int start = CaretBeginWordAction.findWordStart(target, offset);
      final int end = CaretEndWordAction.findWordEnd(target, offset);
      // The dot stays at the word's start, so selecting again from there gives the same word.
      target.setCaretPosition(end);
      target.moveCaretPosition(start);
    } catch (final BadLocationException ex) {
      // Gives feedback instead of selecting when there is no word at the caret.
      UIManager.getLookAndFeel().provideErrorFeedback(target);
    }
  }
}
