package app.editor;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/** A toolbar button: it never takes the focus, and shows its action's icon with the name as tooltip. */
public class ToolbarButton extends JButton {
  public ToolbarButton() {
    ComponentFactory.makeComponentUnfocusable(this);
    setRolloverEnabled(true);
    // Even 2-pixel margins keep icon buttons compact.
    setMargin(new Insets(2, 2, 2, 2));
  }

  @Override
  protected void configurePropertiesFromAction(final Action action) {
    super.configurePropertiesFromAction(action);
    // An explicit SHORT_DESCRIPTION wins, and the action's name is only the fallback tooltip.
    if (action != null && action.getValue(Action.SHORT_DESCRIPTION) == null) {
      setToolTipText((String) action.getValue(Action.NAME));
    }
  }
}
