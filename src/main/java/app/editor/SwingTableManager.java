/*
 * Answers table questions for the editor by passing element checks to ElementUtils and building
 * grid models for table views or elements. Width conversions use the view manager and document
 * modifier that are given at construction.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.ViewManager;

import javax.swing.text.Element;
import javax.swing.text.View;

public final class SwingTableManager implements TableManager {

    private final ViewManager viewManager;
    private final DocumentModifier documentModifier;

    public SwingTableManager(ViewManager viewManager, DocumentModifier documentModifier) {
        this.viewManager = viewManager;
        this.documentModifier = documentModifier;
    }

    @Override
    public boolean isATable(Element element) {
        return ElementUtils.isTable(element);
    }

    @Override
    public boolean isATableRow(Element element) {
        return ElementUtils.isTableRow(element);
    }

    @Override
    public boolean isATableCell(Element element) {
        return ElementUtils.isTableCell(element);
    }

    @Override
    public Element getTableAncestor(Element element) {
        return ElementUtils.getTableAncestor(element);
    }

    @Override
    public Element getTableCellAncestor(Element element) {
        return ElementUtils.getTableCellAncestor(element);
    }

    /**
     * Finds the view's table ancestor and builds the grid from that ancestor.
     */
    private ViewGrid tableModelFor(View view) {
        View current = view;
        // The starting view is tested first, so a view that is itself a table gives its own grid.
        while (current != null && !isATable(current.getElement())) {
            current = current.getParent();
        }
        // This throws when the walk reaches a view with no parent and no table has been found.
        if (current == null) throw new IllegalArgumentException("View was not in a table");

        return new ViewGrid(current);
    }

    @Override
    public void convertCellsToPercentage(Element tableElement) {
        // A new converter is made for each call and holds no state between calls.
        new PercentageCellConverter(tableElement, documentModifier, viewManager).convert();
    }

    @Override
    public void convertCellsToPixel(Element tableElement) {
        View view = viewManager.getViewInfo(tableElement).getView();

        // The grid is built from the table's own view, found through the view manager.
        PixelCellConverter allCellsConverter = new PixelCellConverter(tableModelFor(view), view, documentModifier, viewManager);
        allCellsConverter.convert();
        // The widths are applied only after convert() has run, so this order must be kept.
        allCellsConverter.applyWidths();
    }

    @Override
    public LorvoriaTableModel getTableModel(View view) {
        return tableModelFor(view);
    }

    @Override
    public LorvoriaTableModel getTableModel(Element element) {
        Element tableAncestor = getTableAncestor(element);
        if (tableAncestor == null) throw new IllegalArgumentException("Element was not in a table");
        // This is built from the element tree, not from views, unlike getTableModel(View).
        return new TableGrid(tableAncestor);
    }

}
