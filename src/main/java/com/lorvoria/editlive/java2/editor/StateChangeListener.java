/*
 * Watches pairs of booleans. It broadcasts an event with code 324 carrying the new second value,
 * and does so only when that second value differs between the old and new state.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.BooleanPair;
import app.editor.EventFactory;
import app.editor.StateHolder;

final class StateChangeListener extends StateHolder {
   private EditorPane editorPane;

   StateChangeListener(EditorPane _editorPane) {
      editorPane = _editorPane;
   }

   @Override
   public final void onStateChanged(Object old, Object newState) {
      BooleanPair oldState = (BooleanPair)old;
      BooleanPair secondState = (BooleanPair)newState;
      // A change in the first value alone broadcasts nothing.
      if (oldState.getSecond() != secondState.getSecond())
         editorPane.eventBroadcaster.broadcastEvent(
                  EventFactory.create(324, Boolean.valueOf(secondState.getSecond()))
         );
   }
}
