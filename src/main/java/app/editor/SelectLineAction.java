package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/** Selects the line at the caret: the row as laid out, so a wrapped paragraph gives one row. */
public final class SelectLineAction extends TextAction {

  public SelectLineAction() {
    super("select-line");
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final JTextComponent target = getTextComponent(e);
    if (target == null) {
      return;
    }
    try {
      final int offset = target.getCaretPosition();
      // Row bounds come from the layout, so one row of a wrapped paragraph is selected.
      final int start = Utilities.getRowStart(target, offset);
      final int end = Utilities.getRowEnd(target, offset);
      // Utilities gives -1 when the text is not laid out.
      if (start < 0 || end < 0) {
        // Not laid out yet, so there is no row to select.
        throw new BadLocationException("No line at " + offset, offset);
      }
      // The anchor goes to the row's start and the dot to its end.
      target.setCaretPosition(start);
      target.moveCaretPosition(end);
    } catch (final BadLocationException ex) {
      UIManager.getLookAndFeel().provideErrorFeedback(target);
    }
  }
}
