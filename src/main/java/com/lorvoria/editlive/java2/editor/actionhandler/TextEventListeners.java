package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.Consumer;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;

/** Turns a performed action into a numbered event for a listener. */
public final class TextEventListeners {
  private TextEventListeners() {
  }

  /** Each action raises event id with the value and number given, the action's source as source. */
  public static Consumer<ActionEvent> create(final EventListener listener, final int id,
      final Object value, final int number) {
    return new Consumer<ActionEvent>() {
      @Override
      public void consume(final ActionEvent event) {
        listener.raiseEvent(new TextEvent(event.getSource(), id, value, number));
      }
    };
  }
}
