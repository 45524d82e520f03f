/*
 * Runs the Swing action held by an Action2, passing a fresh ACTION_PERFORMED event whose source is
 * this consumer, and then marks the wrapped TextEvent as handled.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.Action2;
import app.editor.Consumer;

import java.awt.event.ActionEvent;

final class HandledEventConsumer extends Consumer {
   private TextEvent event;

   HandledEventConsumer(TextEvent _event) {
      event = _event;
   }

   @Override
   public final void consume(Object next) {
      Action2 action = (Action2) next;
      action.getAction().actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null)
      );
      // This runs only after the action returns, so an exception from the action leaves the event
      // unhandled.
      event.setHandled(true);
   }
}
