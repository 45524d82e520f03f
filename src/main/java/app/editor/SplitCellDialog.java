package app.editor;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks how many cells to split the cell into and whether side by side (columns) or stacked (rows);
 * the same form asks how many rows or columns to insert. Modal: it shows itself when made.
 */
public final class SplitCellDialog extends JDialog {
  private final JSpinner count;
  private final JRadioButton columns;
  private final JCheckBox before;
  private final DialogButtonController buttons = new DialogButtonController(this);

  public SplitCellDialog(final Frame owner) {
    this(owner, false);
  }

  /** insert: rows or columns to insert (one or more, after the caret's unless before is ticked). */
  SplitCellDialog(final Frame owner, final boolean insert) {
    // The insert title reuses message 91 with its "..." taken out.
    super(owner, insert ? Messages.getMessage(91).replace("...", "") : Messages.getMessage(1784), true);
    // A split needs at least 2 cells and an insert at least 1. Both stop at 50, in steps of 1.
    count = new JSpinner(new SpinnerNumberModel(insert ? 1 : 2, insert ? 1 : 2, 50, 1));
    // A split starts with columns chosen, an insert with rows.
    columns = new JRadioButton(Messages.getMessage(insert ? 1789 : 1786), !insert);
    final JRadioButton rows = new JRadioButton(Messages.getMessage(insert ? 1788 : 1787), insert);
    final ButtonGroup group = new ButtonGroup();
    group.add(columns);
    group.add(rows);
    // Only the insert form has this box; otherwise it stays null, which isBefore allows for.
    before = insert ? new JCheckBox(Messages.getMessage(1791)) : null;
    count.setName("count");
    columns.setName("columns");
    rows.setName("rows");
    if (before != null) {
      before.setName("before");
    }

    final JPanel form = new JPanel();
    final FormLayout layout = new FormLayout(form);
    final JLabel countLabel = ComponentFactory.createLabel(Messages.getMessage(insert ? 1790 : 1785));
    countLabel.setLabelFor(count);
    layout.addRow(countLabel, count);
    layout.addCheckRow(columns, rows, false);
    if (before != null) {
      layout.addFullRow(before);
    }
    layout.addFullRow(buttons.buildPanel());
    setContentPane(form);
    pack();
    setResizable(false);
    setLocationRelativeTo(owner);
    // Modal, so this blocks until the dialog closes. The results are read after the constructor
    // returns.
    setVisible(true);
  }

  public boolean isConfirmed() {
    return buttons.isAccepted();
  }

  public int getCount() {
    // The spinner hands back a Number; the model keeps it within its bounds.
    return ((Number) count.getValue()).intValue();
  }

  public boolean isSplitColumns() {
    return columns.isSelected();
  }

  /** For inserting: whether the new rows or columns go before the caret's. */
  boolean isBefore() {
    return before != null && before.isSelected();
  }
}
