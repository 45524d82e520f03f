package app.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;

/**
 * Outlines a button while the mouse is over it. On leaving, the reset puts every button of the
 * set back to plain, and the selected one of the button's group is marked again.
 */
public final class ButtonRolloverListener extends MouseAdapter {
  private final Runnable reset;

  public ButtonRolloverListener(final Runnable reset) {
    this.reset = reset;
  }

  /**
   * The event source is cast to AbstractButton. Attaching this listener to any other component
   * throws ClassCastException.
   */
  @Override
  public void mouseEntered(final MouseEvent event) {
    ((AbstractButton) event.getSource()).setBorderPainted(true);
  }

  @Override
  public void mouseExited(final MouseEvent event) {
    // The reset runs first, so it cannot wipe out the outline and background given to the selected
    // button below.
    reset.run();
    final ButtonModel model = ((AbstractButton) event.getSource()).getModel();
    // Only a DefaultButtonModel exposes its group. With another model, or a button in no group,
    // only the reset happens.
    final ButtonGroup group = model instanceof DefaultButtonModel ? ((DefaultButtonModel) model).getGroup() : null;
    if (group == null) {
      return;
    }
    for (final Enumeration<AbstractButton> buttons = group.getElements(); buttons.hasMoreElements();) {
      final AbstractButton button = buttons.nextElement();
      // Every selected button in the group is marked again, not just the one the mouse left.
      if (button.isSelected()) {
        button.setBorderPainted(true);
        button.setBackground(ComponentFactory.SELECTED_COLOR);
      }
    }
  }
}
