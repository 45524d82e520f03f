/*
 * Enables the table sizing actions only while the selection starts inside a table. The state is
 * recomputed on commands 11, 12 and 207 from the selection and table managers; every other command
 * leaves it as it was.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.text.Element;

/** On while the selection starts in a table; looked at as the caret moves. */
final class TableSizeFilter extends GenericEnabledFilter {
  private final SelectionManager selection;
  private final TableManager tables;

  TableSizeFilter(final SelectionManager selection, final TableManager tables) {
    super(12, 11, false);
    this.selection = selection;
    this.tables = tables;
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    if (id == 11 || id == 12 || id == 207) {
      final Element start = selection.getElementAtBeginningOfSelection();
      // A null selection start turns the filter off without asking the table manager.
      setEnabled(start != null && tables.getTableAncestor(start) != null);
    }
  }
}
