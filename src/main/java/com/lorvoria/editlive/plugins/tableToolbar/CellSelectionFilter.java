package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.view.selection.SelectionManager;

/** On while the selection (or the caret) is in table cells; looked at as the caret moves. */
final class CellSelectionFilter extends GenericEnabledFilter {
  private final SelectionManager selection;

  CellSelectionFilter(final SelectionManager selection) {
    super(12, 11, false);
    this.selection = selection;
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    // Other events leave the state as it is.
    if (id == 11 || id == 12 || id == 207) {
      setEnabled(!selection.getSelectedCells().isEmpty());
    }
  }
}
