package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Makes action listeners from the tree's functions and effects. */
public final class ActionListeners {

  private ActionListeners() {
  }

  /** A listener that hands each event to the function. */
  public static ActionListener of(final Function<? super ActionEvent, ?> function) {
    return new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        // The function's result is ignored.
        function.apply(event);
      }
    };
  }

  /**
   * Same as of.
   */
  public static ActionListener fromConsumer(final Function<? super ActionEvent, ?> consumer) {
    return of(consumer);
  }

  /** A listener that runs the effect on each event. */
  public static ActionListener fromEffect(final Effect effect) {
    return new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        // The event is ignored; the effect takes no argument.
        effect.runEffect();
      }
    };
  }

  public static ActionListener fromSideEffect(final Effect effect) {
    return fromEffect(effect);
  }
}
