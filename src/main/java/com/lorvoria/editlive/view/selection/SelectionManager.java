package com.lorvoria.editlive.view.selection;

import java.util.Collection;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.Element;

/**
 * The editor's selection as the plugins see it: caret, selected elements and table cells.
 */
public interface SelectionManager {

    Caret getCaret();

    /**
     * This returns a Collection, unlike getSelectedCells, so callers should not rely on its order.
     */
    Collection<Element> getCellsAtCursor();

    Element getElementAtBeginningOfSelection();

    List<Element> getSelectedCells();

    List<Element> getSelectedElements();

    boolean isElementSelectionMode();
}
