/*
 * Keeps its row list in step with the rows' widgets in one panel, adding, inserting and removing
 * both together and laying the panel out again after each change. Removing the only row clears it
 * instead.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public final class SourceRowManager {
  private final List<SourceRow> rows;
  private final JPanel panel;

  public SourceRowManager(JPanel panel) {
    rows = new ArrayList<>();
    this.panel = panel;
  }

  public final void insertAfter(SourceRow row, SourceRow newRow) {
    // Points just past the clicked row's last widget; a row at indexes 5 to 9 puts the new row at
    // 10.
    int index = ComponentUtils.indexOf(panel, row.getSecondaryButton()) + 1;
    newRow.addTo(panel, index);
    rows.add(rows.indexOf(row) + 1, newRow);
    refresh();
  }

  public final void addAll(List<SourceRow> newRows) {
    Iterator iter = newRows.iterator();

    while (iter.hasNext()) {
      SourceRow row = (SourceRow)iter.next();
      int index = panel.getComponentCount();
      addRow(row, index);
    }
  }

  private void addRow(SourceRow row, int index) {
    row.addTo(panel, index);
    rows.add(row);
    refresh();
  }

  public final void removeRow(SourceRow row) {
    boolean multipleRows = rows.size() > 1;
    if (multipleRows) {
      ComponentUtils.remove(panel, row.getComponents());
      rows.remove(row);
      refresh();
    } else {
      // The last remaining row is cleared instead of removed.
      row.reset();
    }
  }

  private void refresh() {
    // Invalidating and revalidating makes the layout recompute, and the repaint then shows the
    // change.
    panel.invalidate();
    panel.revalidate();
    panel.repaint();
  }

  public final List<SourceRow> getRows() {
    // Callers get a copy, so they cannot change the manager's own list.
    return new ArrayList<>(rows);
  }
}
