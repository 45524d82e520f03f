package app.editor;

import javax.swing.JButton;

/** A button that shows only its text and never takes the focus. */
public class TextButton extends JButton {
  public TextButton(final String text) {
    super(text);
    // Clicking the button leaves the keyboard focus where it was.
    ComponentFactory.makeComponentUnfocusable(this);
  }
}
