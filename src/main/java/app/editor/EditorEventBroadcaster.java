package app.editor;

import com.lorvoria.editlive.common.EventChecks;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor's broadcaster: each event goes to the listeners in the order they were added, until
 * one marks it handled. Plugin (bean) listeners join the same list. After stop nothing is
 * delivered and the listeners are gone, until start.
 */
public final class EditorEventBroadcaster implements EditorEventSource {
  /**
   * Listeners can be added or removed while an event is being delivered, from any thread, without
   * disturbing a pass over the list that is already under way.
   */
  private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
  /**
   * Volatile, so a stop on one thread is seen by broadcasts on another.
   */
  private volatile boolean stopped;

  public final void addListener(final EventListener listener) {
    listeners.add(listener);
  }

  /**
   * A listener for the text panes' focus keys only: shortcut+Tab and shortcut+Shift+Tab raise 339
   * (FocusKeyBindings), which moves the keyboard focus out of the pane.
   */
  public final void addTextListener(final Consumer<TextEvent> consumer) {
    listeners.add(new EventListener() {
      public final void raiseEvent(final TextEvent event) {
        // Every other event goes past this listener untouched.
        if (event.getActionCommand() == 339) {
          consumer.consume(event);
        }
      }
    });
  }

  public final void removeListener(final EventListener listener) {
    listeners.remove(listener);
  }

  public final void registerBeanEditorListener(final EventListener listener) {
    addListener(listener);
  }

  public final void removeBeanEditorListener(final EventListener listener) {
    removeListener(listener);
  }

  public final void start() {
    // The listeners removed by stop stay gone and have to be added again.
    stopped = false;
  }

  public final void stop() {
    // The flag is set before the list is cleared, so an event arriving meanwhile is dropped rather
    // than sent to part of the list.
    stopped = true;
    listeners.clear();
  }

  public final void fire(final int type, final Object eventObject) {
    broadcastEvent(new TextEvent(this, type, eventObject, 0));
  }

  public final void broadcastSimpleEvent(final int id) {
    broadcastEvent(new TextEvent(this, id, null, 0));
  }

  public final void broadcastEvent(final TextEvent event) {
    if (!stopped) {
      EventChecks.dispatch(event, listeners);
    }
  }

  public final void broadcastEventOnSwingThread(final TextEvent event) {
    // The stopped check is made on the Swing thread when the event is delivered, not when it is
    // queued.
    SwingTasks.runOnEventThread(new Effect() {
      public final void runEffect() {
        broadcastEvent(event);
      }
    });
  }
}
