package app.editor;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/** Underlines a clickable word of the thesaurus results while the mouse is over it. */
public final class WordLabelListener extends MouseAdapter {
  private final JLabel label;
  private final String word;
  private final String suffix;

  /**
   * @param suffix text shown after the word, never underlined
   */
  public WordLabelListener(final JLabel label, final String word, final String suffix) {
    this.label = label;
    this.word = word;
    this.suffix = suffix;
    // The hand cursor is set once and stays; only the text changes on hover.
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseEntered(final MouseEvent e) {
    // Both parts are escaped because the label now renders HTML. The suffix stays outside the
    // underline.
    label.setText("<html><u>" + Escaper.escape(word) + "</u>" + Escaper.escape(suffix) + "</html>");
  }

  @Override
  public void mouseExited(final MouseEvent e) {
    // Back to plain text, without the HTML wrapper.
    label.setText(word + suffix);
  }
}
