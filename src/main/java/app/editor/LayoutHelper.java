package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

/** Adds the rows of grid-bag dialogs: a field that ends its row, a component, the buttons. */
public final class LayoutHelper {
  private static final int MARGIN = 20;

  private LayoutHelper() {
  }

  /**
   * GridBagLayout copies the constraints on add. The methods below change c for the components
   * added after.
   */
  public static void addComponent(final Container container, final Component component, final GridBagConstraints c) {
    container.add(component, c);
  }

  /** The last component of a row, stretched to the right margin. */
  public static void addRightComponent(final GridBagConstraints c, final Container container, final Component component) {
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Only left and right are set; top and bottom stay as the last call left them.
    c.insets.left = 0;
    c.insets.right = MARGIN;
    container.add(component, c);
  }

  public static void addField(final GridBagConstraints c, final Container container, final Component field) {
    // A field is added as the last component of its row.
    addRightComponent(c, container, field);
  }

  /** The button panel on a row of its own at the trailing edge. */
  public static void addButtons(final GridBagConstraints c, final Container container, final Component buttons) {
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 0.0;
    // No weight and no fill keep the panel at its preferred size, at the trailing edge: right in
    // left-to-right text.
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_END;
    // With MARGIN 20, 10 above and below; these insets stay in c for later rows.
    c.insets.top = MARGIN / 2;
    c.insets.left = MARGIN;
    c.insets.right = MARGIN;
    c.insets.bottom = MARGIN / 2;
    container.add(buttons, c);
  }
}
