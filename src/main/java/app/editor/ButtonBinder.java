package app.editor;

import javax.swing.AbstractButton;

/** Binds buttons to the effects they run. */
public final class ButtonBinder {

  private ButtonBinder() {
  }

  /** Runs the effect each time the button is pressed. */
  public static void bind(final AbstractButton button, final Effect effect) {
    // Each call adds another listener, so binding the same button twice runs the effect twice per
    // press.
    button.addActionListener(ActionListeners.fromEffect(effect));
  }
}
