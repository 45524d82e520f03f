package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Lays out a dialog as a form of rows in two columns: captions on the leading side, fields on the
 * trailing side, and rows that span both.
 */
public final class FormLayout {
  private static final int GAP = 6;
  private static final int MARGIN = 10;
  private static final int INDENT = 20;

  private final Container container;
  private int row;

  public FormLayout(final Container container) {
    this.container = container;
    container.setLayout(new GridBagLayout());
  }

  /** A caption and the field that fills the rest of the row. */
  public void addRow(final JComponent caption, final JComponent field) {
    nextRow();
    // The caption keeps its own width, and the field takes all the extra width.
    add(caption, 0, 1, 0.0, GridBagConstraints.NONE, 0);
    add(field, 1, 1, 1.0, GridBagConstraints.HORIZONTAL, 0);
    row++;
  }

  /** One component across both columns. */
  public void addRow(final JComponent component) {
    addFullRow(component);
  }

  public void addFullRow(final JComponent component) {
    nextRow();
    add(component, 0, 2, 1.0, GridBagConstraints.HORIZONTAL, 0);
    row++;
  }

  /** Two components that both stretch, the first indented under the row above. */
  public void addWideRow(final JComponent first, final JComponent second) {
    nextRow();
    add(first, 0, 1, 1.0, GridBagConstraints.HORIZONTAL, INDENT);
    add(second, 1, 1, 1.0, GridBagConstraints.HORIZONTAL, 0);
    row++;
  }

  public void addWideRow(final JComponent component) {
    addFullRow(component);
  }

  public void addSizedRow(final JComponent first, final JComponent second) {
    addWideRow(first, second);
  }

  public void addSizedRow(final JComponent component) {
    addFullRow(component);
  }

  /** Two check boxes side by side, the first indented when asked. */
  public void addCheckRow(final JComponent first, final JComponent second, final boolean indent) {
    nextRow();
    add(first, 0, 1, 0.0, GridBagConstraints.NONE, indent ? INDENT : 0);
    // The second box takes the extra width without stretching, so the pair stays on the leading
    // side.
    add(second, 1, 1, 1.0, GridBagConstraints.NONE, 0);
    row++;
  }

  /** The row after the container's last one, so rows others added in between are kept. */
  private void nextRow() {
    // This assumes the GridBagLayout set in the constructor is still the container's layout.
    final GridBagLayout layout = (GridBagLayout) container.getLayout();
    for (final Component component : container.getComponents()) {
      final GridBagConstraints c = layout.getConstraints(component);
      // A gridheight of 0 (REMAINDER) or -1 (RELATIVE) counts as one row.
      row = Math.max(row, c.gridy + Math.max(c.gridheight, 1));
    }
  }

  private void add(final JComponent component, final int column, final int width, final double weight,
      final int fill, final int indent) {
    final GridBagConstraints c = new GridBagConstraints();
    c.gridx = column;
    c.gridy = row;
    c.gridwidth = width;
    c.weightx = weight;
    c.fill = fill;
    // LINE_START follows the container's orientation, so captions lead in right-to-left locales as
    // well.
    c.anchor = GridBagConstraints.LINE_START;
    // The first row gets MARGIN on top; other rows get GAP/2 above and below, so rows sit 6 apart.
    // The leading inset is MARGIN in column 0 and GAP in column 1, plus the indent; an indented
    // first column starts at 30. Only a component reaching the last column gets the right MARGIN.
    c.insets = new Insets(row == 0 ? MARGIN : GAP / 2, (column == 0 ? MARGIN : GAP) + indent, GAP / 2,
        column + width == 2 ? MARGIN : 0);
    container.add(component, c);
  }
}
