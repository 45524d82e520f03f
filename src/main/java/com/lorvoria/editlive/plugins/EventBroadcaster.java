package com.lorvoria.editlive.plugins;

import app.editor.TextEventBroadcaster;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

/** The editor's event broadcaster as the bean and the plugins see it. */
public interface EventBroadcaster extends TextEventBroadcaster {
  /**
   * removeBeanEditorListener undoes this.
   */
  void registerBeanEditorListener(EventListener listener);

  void removeBeanEditorListener(EventListener listener);

  /** Broadcasts on the Swing thread: at once when called there, later otherwise. */
  void broadcastEventOnSwingThread(TextEvent event);
}
