package com.lorvoria.editlive.common;

/** Receives the editor's numbered events. */
public interface EventListener extends java.util.EventListener {
  /**
   * A listener may mark the event handled, which stops its dispatch.
   */
  void raiseEvent(TextEvent event);
}
