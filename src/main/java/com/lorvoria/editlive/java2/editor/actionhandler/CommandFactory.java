package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.EventFactory;
import app.editor.SideEffect;

import com.lorvoria.editlive.common.EventListener;

/** Commands that raise a numbered event carrying a value (e.g. a colour; null for the default). */
public final class CommandFactory {
  private CommandFactory() {
  }

  /**
   * The value is passed on as given, so a null value reaches the event unchanged. A new event is
   * made on every run.
   */
  public static SideEffect createCommand(final EventListener listener, final int id, final String value) {
    return new SideEffect() {
      @Override
      public void runEffect() {
        listener.raiseEvent(EventFactory.create(id, value));
      }
    };
  }
}
