/*
 * Adapts one extended caret to the selection-manager interface, so that one object acts both as
 * the Swing caret and as the source of every selection query. Each method forwards to that caret,
 * and nothing is stored beyond it.
 */
package app.editor;

import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.Collection;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.Element;

/**
 * All answers come from the caret, so they reflect its state at the moment of the call.
 */
public final class CaretSelectionManager implements SelectionManager {

    private final CaretExtended selection;

    public CaretSelectionManager(CaretExtended selection) {
        this.selection = selection;
    }

    @Override
    public Caret getCaret() {
        return selection;
    }

    @Override
    public Collection<Element> getCellsAtCursor() {
        // This returns the same list as getSelectedCells, so the cells at the cursor and the
        // selected cells are never told apart here.
        return selection.getSelectedCells();
    }

    @Override
    public Element getElementAtBeginningOfSelection() {
        return selection.getStartElement();
    }

    @Override
    public List<Element> getSelectedCells() {
        return selection.getSelectedCells();
    }

    @Override
    public List<Element> getSelectedElements() {
        return selection.getSelectedElements();
    }

    @Override
    public boolean isElementSelectionMode() {
        return selection.isElementSelectionMode();
    }

}
