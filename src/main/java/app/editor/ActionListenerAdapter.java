package app.editor;

import java.awt.event.ActionListener;

/** Runs a command as an action listener. */
public final class ActionListenerAdapter {
  private ActionListenerAdapter() {
  }

  public static ActionListener wrap(final Effect command) {
    // The event itself is not passed to the command.
    return ActionListeners.fromEffect(command);
  }
}
