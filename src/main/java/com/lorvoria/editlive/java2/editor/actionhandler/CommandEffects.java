/*
 * Builds a side effect that captures a listener and an event number; each time it runs, it asks
 * EventFactory for an event of that number and raises it on the listener.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.EventFactory;
import app.editor.SideEffect;

import com.lorvoria.editlive.common.EventListener;

/** Effects that raise a numbered event on a listener. */
public final class CommandEffects {
  private CommandEffects() {
  }

  public static SideEffect broadcast(final EventListener listener, final int id) {
    return new SideEffect() {
      @Override
      public void runEffect() {
        listener.raiseEvent(EventFactory.create(id));
      }
    };
  }
}
