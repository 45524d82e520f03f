package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.Consumer;

import com.lorvoria.editlive.common.EventListener;

import java.awt.event.ActionEvent;

/** The command an action builder runs: raising a numbered event on a listener. */
public final class CommandDispatch {
  private CommandDispatch() {
  }

  /**
   * Each action event given to the returned consumer raises event id on the listener.
   */
  public static Consumer<ActionEvent> command(final EventListener listener, final int id) {
    return ActionEvents.forEvent(listener, id);
  }
}
