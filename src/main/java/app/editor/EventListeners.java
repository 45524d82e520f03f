/*
 * Builds an EventListener that passes a TextEvent to the consumer only when its action command
 * equals the given number and ignores all others.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

public final class EventListeners {
  public static EventListener forActionCommand(final int actionCommand, final Consumer<TextEvent> consumer) {
    return new EventListener() {
      public final void raiseEvent(final TextEvent event) {
        if (event.getActionCommand() == actionCommand) {
          consumer.consume(event);
        }
      }
    };
  }
}
