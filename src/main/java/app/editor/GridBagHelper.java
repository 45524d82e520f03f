/*
 * Fills one shared grid-bag constraints object field by field and hands back that same object.
 */
package app.editor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** Sets the fields of one grid-bag constraints object in a single call. */
public final class GridBagHelper {
  private final GridBagConstraints constraints;

  public GridBagHelper(final GridBagConstraints constraints) {
    this.constraints = constraints;
  }

  public GridBagConstraints place(final int gridx, final int gridy, final int gridheight, final int anchor,
      final int gridwidth, final int fill, final double weightx, final double weighty, final Insets insets) {
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridheight = gridheight;
    constraints.anchor = anchor;
    constraints.gridwidth = gridwidth;
    constraints.fill = fill;
    constraints.weightx = weightx;
    constraints.weighty = weighty;
    constraints.insets = insets;
    // Each call overwrites the previous values. Passing the result to add is fine, because
    // GridBagLayout keeps its own copy.
    return constraints;
  }
}
