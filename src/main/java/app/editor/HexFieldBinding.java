package app.editor;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/** Keeps a colour chooser and its rrggbb hex field in step, in both directions. */
public final class HexFieldBinding implements DocumentListener {
  private final JColorChooser chooser;
  private final JTextField field;
  /** True while the field's text is the one being applied to the chooser. */
  private boolean fromField;

  public HexFieldBinding(final JColorChooser chooser, final JTextField field) {
    this.chooser = chooser;
    this.field = field;
    chooser.getSelectionModel().addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(final ChangeEvent event) {
        // Skipped while the field is the source, so a change it caused is not written back
        // mid-edit.
        if (!fromField) {
          showColor(chooser.getColor());
        }
      }
    });
  }

  /** Writes the colour as rrggbb; later, since the field may be sending a document event. */
  private void showColor(final Color color) {
    // Alpha is masked off and %06x pads with zeros, so pure blue gives 0000ff.
    final String hex = String.format("%06x", Integer.valueOf(color.getRGB() & 0xffffff));
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Compared ignoring case, so "FF0000" as typed is left alone and no needless document
        // event fires.
        if (!hex.equalsIgnoreCase(field.getText())) {
          field.setText(hex);
        }
      }
    });
  }

  private void applyText(final DocumentEvent event) {
    final String text;
    try {
      text = event.getDocument().getText(0, event.getDocument().getLength());
    } catch (final BadLocationException e) {
      return;
    }
    // Only a complete six-digit text is applied; shorter input leaves the chooser as it is.
    if (text.length() == 6) {
      final Color color = new Color(Integer.parseInt(text, 16));
      // An equal colour is not set again, so no change event goes out.
      if (!color.equals(chooser.getColor())) {
        fromField = true;
        // The finally clears the flag even if setColor throws, so later chooser changes still
        // reach the field.
        try {
          chooser.setColor(color);
        } finally {
          fromField = false;
        }
      }
    }
  }

  @Override
  public void insertUpdate(final DocumentEvent event) {
    applyText(event);
  }

  @Override
  public void removeUpdate(final DocumentEvent event) {
    applyText(event);
  }

  @Override
  public void changedUpdate(final DocumentEvent event) {
    // attribute changes leave the text as it was
  }
}
