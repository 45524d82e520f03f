package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.Consumer;

import com.lorvoria.editlive.common.EventListener;

import java.awt.event.ActionEvent;

/** Turns a performed action into the numbered event it raises on a listener. */
public final class ActionEvents {
  private ActionEvents() {
  }

  /** Raises event id with no value; the number is -1 (none). */
  public static Consumer<ActionEvent> forEvent(final EventListener listener, final int id) {
    return TextEventListeners.create(listener, id, null, -1);
  }

  /**
   * Raises event id with the value given and no number (-1).
   */
  public static Consumer<ActionEvent> forEventWithData(final EventListener listener, final int id, final Object data) {
    return TextEventListeners.create(listener, id, data, -1);
  }

  /** Raises event id with the value and the number (e.g. a position) given. */
  public static Consumer<ActionEvent> forEventWithDataAt(final EventListener listener, final int id, final Object data,
      final int position) {
    // -1 is what the other factories pass for none, so a real position of -1 cannot be told apart
    // from it.
    return TextEventListeners.create(listener, id, data, position);
  }
}
