package com.lorvoria.editlive.java2.editor;

import app.editor.CodeEditorPane;
import app.editor.EditorEventSource;

import javax.swing.Action;

/** The code view's text actions by name, for its key bindings to look up. */
public final class CodeViewActions {

  private CodeViewActions() {
  }

  /**
   * The actions of the code pane's kit; the bindings installed with it add actions that raise
   * their events through the event source.
   */
  public static ActionRegistry create(final CodeEditorPane pane, final EditorEventSource eventSource) {
    final ActionRegistry registry = new ActionRegistry();
    for (final Action action : pane.getActions()) {
      // Key bindings look actions up by the name the kit gave them, so each action's NAME value is
      // its key.
      registry.register((String) action.getValue(Action.NAME), action);
    }
    return registry;
  }
}
