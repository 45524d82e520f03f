/*
 * Editor event broadcaster that adds and removes listeners, accepts TextEvent consumers, fires
 * numbered events, and can be started and stopped.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.EventBroadcaster;

public interface EditorEventSource extends EventBroadcaster {

  void addListener(EventListener eventlistener);

  void addTextListener(Consumer<TextEvent> consumer);

  void removeListener(EventListener eventlistener);

  void start();

  void fire(int type, Object eventObject);

  void stop();
}
