package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Static helpers for column insertion, cell deletion and column selection; the class is never
 * instantiated.
 */
final class TableSelectionOps {

    private static final Log log = LogFactory.getLog(TableSelectionOps.class);

    // Not allowed instances of this class.
    private TableSelectionOps() {
    }

    public static void insertColumn(DocumentModifier docModifier, EditorPane carbon, int index, int howMany) {
        if (HtmlAttributes.trackComponent(docModifier, (Component) carbon) == false) {
            return;
        }

        DocumentModifier docModifier2 = docModifier;
        docModifier.pauseTracking();
        try {
            boolean insertBefore;
            Element oldElement;

            EditDocument htmlDocument = carbon.getEditorDocument();

            Element caretElem = htmlDocument.getCharacterElement(carbon.getCaretPosition());

            // The meaning of index depends on the caret. At the start of a cell, index 1 inserts
            // before; anywhere else, index 0 does.
            if (CaretPlacement.isAtCellStart(caretElem)) {
                insertBefore = index == 1;
            } else {
                insertBefore = index == 0;
            }

            // get the current cell
            Element cell = ElementUtils.findCell(caretElem);

            // get the row that cell is in
            Element row = ElementUtils.findAncestor(HTML.Tag.TR, cell);

            Element parentE = caretElem.getParentElement();
            // nothing to insert into without a parent
            if (parentE == null) {
                // Returning here still resumes tracking through the finally block.
                return;
            }
            // find index of cell's col in row
            int ourCol = TableSpanOps.columnIndexOf(row, cell);

            // get our table
            Element t = ElementUtils.findAncestor(HTML.Tag.TABLE, row);

            // find which row in table trs cell's row is
            for (int t3 = 0; t3 < t.getElementCount(); t3++) {
                Element trow = t.getElement(t3);

                // Only children accepted by TableGrid.isGridCell are treated as rows and cells.
                if (TableGrid.isGridCell(trow)) {
                    // try to find index of cell's col in this row.

                    Element newCell = null;
                    for (int r3 = 0; r3 < trow.getElementCount(); r3++) {
                        if (!TableGrid.isGridCell(trow.getElement(r3))) {
                            continue;
                        }

                        int oldCol = TableSpanOps.columnIndexOf(trow, trow.getElement(r3));
                        if (oldCol == ourCol) {
                            newCell = trow.getElement(r3);
                            break;
                        }

                        // if the column is greater than ours then we are spanning
                        if (oldCol > ourCol || r3 == trow.getElementCount() - 1) {
                            oldElement = (oldCol > ourCol) ? trow.getElement(r3 - 1) : trow.getElement(r3);

                            // add a colspan for this cell

                            int cs = HtmlAttributes.getIntAttribute(oldElement, HTML.Attribute.COLSPAN);
                            cs++;

                            Element e = oldElement;
                            TableSpanOps.setSpanAttribute(docModifier2, e, HTML.Attribute.COLSPAN, cs);
                            // don't need to add a cell
                            break;
                        }
                    }

                    if (newCell != null) {

                        // insert the new cells
                        StringBuilder markup = new StringBuilder();

                        for (int x = 0; x < howMany; x++) {
                            markup.append("<td></td>");
                        }

                        try {
                            // end holds the length before the insert. A failure is logged and the
                            // remaining rows are still processed.
                            int start, end = htmlDocument.getLength();
                            if (insertBefore) {
                                // insert before newcell's start offset.
                                start = newCell.getStartOffset();
                                htmlDocument.insertBeforeStart(newCell, markup.toString());
                            } else {
                                // insert after end offset
                                start = newCell.getEndOffset();
                                htmlDocument.insertAfterEnd(newCell, markup.toString());
                            }

                            OperationManager opManager = docModifier2.getOperationManager();
                            HtmlAttributes.removeTrailingOperation(opManager, htmlDocument, start, end);

                        } catch (Exception ex) {
                            log.error("Exception while inserting a new col.", ex);
                        }
                    }
                }
            }

            // Column widths are recomputed once, after every row has been changed.
            TableSpanOps.updateColumnWidths(docModifier2, carbon);

        } finally {
            docModifier2.resumeTracking();
        }
    }

    public static void deleteCells(DocumentModifier docModifier, Collection<Element> cells, Container window) {

        if (HtmlAttributes.trackComponent(docModifier, window) == false) {
            return;
        }
        DocumentModifier docModifier2 = docModifier;
        docModifier.pauseTracking();
        try {
            if (HtmlAttributes.isSpanning(cells)) {
                List columnLists = new ArrayList();
                HashSet seenColumns = new HashSet();
                TableGrid grid = null;
                for (Iterator cellIter = cells.iterator(); cellIter.hasNext(); ) {
                    Element cell = (Element) cellIter.next();
                    if (grid == null) {
                        grid = new TableGrid(ElementUtils.findAncestor(HTML.Tag.TABLE, cell));
                    }
                    // Cells are grouped by their column of the table grid; each column is collected
                    // once, from the grid of the table found for the first cell.
                    int cellIndex = grid.find(cell).x;
                    if (seenColumns.add(cellIndex)) {
                        List columnCells = new ArrayList();
                        collectColumnCells(grid, columnCells, cellIndex);
                        columnLists.add(columnCells);
                    }
                }

                // Reverse the list so we allow the doc to be modified, since
                // deleting rows from this point will not affect the ones we
                // have yet to process
                Collections.reverse(columnLists);

                // Process each column
                for (Iterator it = columnLists.iterator(); it.hasNext(); ) {
                    deleteGridColumnCells(docModifier2, (List) it.next());
                }
            } else {
                // List of cells to be deleted is only from one column
                deleteColumnCells(docModifier2, cells);
            }
        } finally {
            docModifier2.resumeTracking();
        }
    }

    private static void collectColumnCells(TableGrid grid, List<Element> dest, int targetColumnIndex) {
        for (int ix = 0; ix < grid.getDisplayRows(); ix++) {
            final Element cell = grid.getElement(ix, targetColumnIndex);
            if (cell != null && !dest.contains(cell)) dest.add(cell);
        }
    }

    /** A cell that spans further columns loses one of them; the others are removed. */
    private static void deleteGridColumnCells(DocumentModifier docModifier, List<Element> cells) {
        for (Element cell : cells) {
            final int span = SpanAttributes.getColumnSpan(cell);
            if (span > 1) {
                TableSpanOps.setSpanAttribute(docModifier, cell, HTML.Attribute.COLSPAN, span - 1);
            } else {
                TableCellOps.deleteCell(cell, docModifier);
            }
        }
    }

    private static void deleteColumnCells(DocumentModifier docModifier, Collection<Element> cells) {
        // Only the first cell is read. The column is its position in its row, and every row with a
        // child at that position loses it. An empty collection throws NoSuchElementException here.
        Element cell = cells.iterator().next();
        Element row = ElementUtils.findCell(cell);
        Element table = ElementUtils.findAncestor(HTML.Tag.TABLE, cell);

        if (row == null) {
            return;
        }

        Element tableRow = row.getParentElement();

        int index = 0; // index of the cell within its row
        while (tableRow.getElement(index) != row) {
            index++;
        }

        // get all the rows in which this cell spans
        int x = table.getElementCount() - 1;
        Element[] tmpCells = new Element[table.getElementCount()];
        int c2pos = 0;

        // find cell we want to delete at the given row index in each row.
        while (x >= 0) {
            tableRow = table.getElement(x);

            // Rows with no child at index are skipped.
            if (tableRow.getElementCount() > index) {
                cell = tableRow.getElement(index);
            } else {
                x--;
                continue;
            }

            tmpCells[c2pos] = cell;
            c2pos++;
            x--;
        } // while

        // we're counting back, so start at the end
        c2pos--;
        for (int x2 = 0; x2 <= c2pos; x2++) {
            cell = tmpCells[x2];
            TableCellOps.deleteCell(cell, docModifier);
        }
    }

    public static void selectColumnCells(Collection<Element> cells, Element cell) {

        Element tableElement = cell;

        // Find parent table
        while (tableElement != null && (tableElement.getAttributes().getAttribute(AttributeSet.NameAttribute)
                != HTML.Tag.TABLE)) {
            tableElement = tableElement.getParentElement();
        }

        if (tableElement != null) {
            // There is a table so create a model
            TableGrid table = new TableGrid(tableElement);
            // Mark the cells that should be selected as a column is being selected
            addColumnSelection(cells, cell, table);
        }
    }

    private static void addColumnSelection(Collection<Element> cells, Element cell, LorvoriaTableModel<Element> table) {
        Rectangle range = table.find(cell);
        // Top cell of the column; work up from the bottom to find the last cell
        Element cell1 = table.getElement(0, range.x);
        // Scanning up from the bottom, the first non-null slot is the last cell of the column, and
        // everything from the top cell down to it is collected.
        for (int y = table.getDisplayRows(); y >= 0; y--) {
            Element cell2 = table.getElement(y, range.x);
            if (cell2 != null) {
                TableCellOps.collectCellsMode(cells, cell1, cell2, false);
                break;
            }
        }
    }

    // Were the selected cells created by clicking on a column?
    public static boolean isCompleteColumnSelection(Collection<Element> selectedCells) {
        if (selectedCells.isEmpty()) {
            // Nothing selected
            return false;
        }

        TableGrid table = null;
        Element tableElement;
        int distinctCellCount = 0;
        HashSet seenSelections = new HashSet();
        for (Iterator it = selectedCells.iterator(); it.hasNext(); ) {
            Element cell = (Element) it.next();
            // The grid is built from the first cell inside a table and reused for the rest.
            if (table == null && (tableElement = ElementUtils.findAncestor(HTML.Tag.TABLE, cell)) != null) {
                table = new TableGrid(tableElement);
            }

            if (table != null) {
                Collection columnCells = new ArrayList();
                addColumnSelection(columnCells, ElementUtils.findCell(cell), table);
                // Two cells of one column lead to the same top and bottom cell and so to equal
                // lists. ArrayList equality compares elements in order, so each column counts
                // once. All three cells of a three-row column give 3 == 3, true; two of them give
                // 3 != 2, false.
                if (seenSelections.add(columnCells)) {
                    distinctCellCount += columnCells.size();
                }
            }
        }

        // If all the selected cells match up to unique column cell sets then it must be a complete column selection
        if (distinctCellCount == selectedCells.size()) {
            return true;
        }

        return false;
    }
}
