package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * extracts actions from Action2s.
 */
public final class ActionExtractor {

  /**
   * function returning the action held by an Action2.
   */
  public static final Function<Action2, LorvoriaAction> TO_ACTION = new Function<Action2, LorvoriaAction>() {
    @Override
    public final LorvoriaAction apply(final Action2 action2) {
      return action2.getAction();
    }
  };

  public static LorvoriaAction firstAction(final Optional<Action2> optional) {
    // Returns the wrapped action, or null when the Optional is empty.
    return (LorvoriaAction) optional.map(TO_ACTION).orElseValue(null);
  }

}
