package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;

import javax.swing.text.Element;

/**
 * On while the element at the caret (event 207) is inside a table cell, so there are cells to make
 * header or data cells; off while a whole table or other element is selected.
 */
final class HeaderToggleFilter extends GenericEnabledFilter {
  HeaderToggleFilter() {
    super(12, 11, false);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    if (event.getActionCommand() == 207) {
      final Object element = event.getExtraObject();
      // The extra object need not be an Element. Any element inside a cell turns the filter on.
      setEnabled(element instanceof Element && ElementUtils.findCell((Element) element) != null);
    } else if (event.getActionCommand() == 11) {
      // Other events leave the state as it is.
      setEnabled(false);
    }
  }
}
