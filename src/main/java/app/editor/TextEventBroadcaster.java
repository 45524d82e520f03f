package app.editor;

import com.lorvoria.editlive.common.TextEvent;

/** Sends events to the editor's listeners; the broadcast half of the plugin EventBroadcaster. */
public interface TextEventBroadcaster {
  /**
   * Delivers a ready-made event to every listener of the editor.
   */
  void broadcastEvent(TextEvent event);

  /** Broadcasts an event with no value. */
  void broadcastSimpleEvent(int id);
}
