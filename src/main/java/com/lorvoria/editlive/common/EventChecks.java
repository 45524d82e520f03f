package com.lorvoria.editlive.common;

import java.util.List;

/** How an event goes to its listeners. */
public final class EventChecks {
  private EventChecks() {
  }

  /** An event a listener may still act on: not yet handled, and carrying a value. */
  public static boolean isValid(final TextEvent event) {
    return event != null && !event.isHandled() && event.getExtraString() != null;
  }

  /** Gives the event to each listener in turn until one marks it handled. */
  public static void dispatch(final TextEvent event, final List<? extends EventListener> listeners) {
    for (final EventListener listener : listeners) {
      // Checked before each listener, so the one that marks the event handled is the last to see
      // it.
      if (event.isHandled()) {
        return;
      }
      listener.raiseEvent(event);
    }
  }
}
