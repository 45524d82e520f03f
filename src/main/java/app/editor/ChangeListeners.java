package app.editor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Makes change listeners from the tree's functions. */
public final class ChangeListeners {

  private ChangeListeners() {
  }

  /** A listener that hands each event to the function. */
  public static ChangeListener fromFunction(final Function<? super ChangeEvent, ?> function) {
    return new ChangeListener() {
      @Override
      public void stateChanged(final ChangeEvent event) {
        // The function's result is thrown away; an exception from it reaches the code that fired
        // the event.
        function.apply(event);
      }
    };
  }
}
