package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.DefaultOperationManager;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class TableRowOps
{
    private static final Log log = LogFactory.getLog(TableRowOps.class);

    private TableRowOps()
    {
    }

    /**
     * Deletes the fully selected rows, or otherwise the row of the first
     * selected cell, as one operation.
     */
    public static void runRowOperation(final DocumentModifier doc, final Collection<Element> cellElements, final Component editorPane)
    {
        // The deletion runs inside OperationRunner so that it is recorded as one operation on the
        // document's operation manager.
        final SideEffect effect = new SideEffect()
        {
            @Override
            public final void runEffect()
            {

                // If the selection covers whole rows, every row it touches is deleted. Otherwise
                // only the row holding the first cell, in iteration order, is deleted; an empty
                // collection throws here.
                if (SpanAttributes.isAllRowsSelected(cellElements))
                {

                    final Element rowElements[] = collectRows(cellElements);
                    // in document order, so a cell moved down out of one row moves on with the next (the order undo can take back)
                    java.util.Arrays.sort(rowElements, (a, b) -> a.getStartOffset() - b.getStartOffset());
                    for (final Element rowElement : rowElements)
                    {
                        deleteRow(doc, rowElement, rowElement.getElement(0));
                    }
                }
                else
                {

                    final Element anElement = cellElements.iterator().next();

                    final Element firstCellElementInRow = ElementUtils.getCellAncestor(anElement);
                    final Element rowElement = ElementUtils.findAncestor(HTML.Tag.TR, firstCellElementInRow);
                    deleteRow(doc, rowElement, firstCellElementInRow);
                }
            }
        };
        OperationRunner.run(editorPane, doc.getOperationManager(), doc, effect);
    }

    /**
     * Inserts a number of rows next to the row at the caret
     */
    public static void insertRow2(final OperationManager manager, final EditorPane htmlPane, final EditDocument htmlDoc, final int vPos, final int numRows)
    {
        // The caret offset is read before the table is replaced so it can be restored at the end.
        log.trace("enter insertRow(JTextPane htmlPane, HTMLDocument htmlDoc, int vPos, int numRows)");

        final Element currentElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        final int tempCaretPos = htmlPane.getCaretPosition();

        // Find the current row element
        final Element currentCellElement = ElementUtils.getCellAncestor(currentElement);
        final Element currentRowElement = ElementUtils.findAncestor(HTML.Tag.TR, currentCellElement);

        // The row's start offset is reused after the table HTML is replaced, to find the same row
        // in the new elements.
        final int pos = currentRowElement.getStartOffset();

        // Find the enclosing table element
        Element table = currentElement;
        final HTML.Tag HTML_TABLE = HTML.Tag.TABLE;

        // This walks up from the paragraph to the child directly under TABLE, which is normally
        // the TR.
        while (table.getParentElement() != null && ElementUtils.getTag(table.getParentElement()) != HTML_TABLE)
            table = table.getParentElement();

        // If we have found a table, do it
        if (table.getParentElement() != null && currentCellElement.getParentElement() != null) {
            // Get the table to modify
            final Element editedTableElement = table.getParentElement();

            // Find the cell to insert adjacent to
            final TableGrid tableModel = new TableGrid(editedTableElement);
            final int cellY = findRowIndex(tableModel, currentCellElement);

            // Insert a row in the table model
            if (vPos == 1)
            {
                for (int i = 0; i < numRows; i++)
                {
                    tableModel.insertRowAbove(cellY);
                }
            }
            else
            {
                for (int i = 0; i < numRows; i++)
                {
                    tableModel.insertRowBelowCopy(cellY);
                }
            }

            // Replace the table and record the range of the inserted rows
            // with the operation manager
            try
            {
                // Replace the current table with a new one
                htmlDoc.setOuterHTML(editedTableElement, tableModel.toHtml());
                final Element e = htmlDoc.getParagraphElement(pos);
                final Element cellRowE = ElementUtils.findAncestor(HTML.Tag.TR, e);
                final Element editedTable = ElementUtils.findAncestor(HTML.Tag.TABLE, cellRowE);
                // After the edit, the row at index rowIndex plus numRows bounds the new rows. Its
                // offsets, together with the row found at pos, give the range recorded by
                // insertRange.
                final Element lastElementInRow = editedTable.getElement(ElementUtils.getChildIndex(cellRowE) + numRows);
                int startOffset;
                int endOffset;
                if (vPos == 1)
                {
                    startOffset = cellRowE.getEndOffset();
                    endOffset = lastElementInRow.getEndOffset();
                }
                else
                {
                    startOffset = cellRowE.getStartOffset();
                    endOffset = lastElementInRow.getStartOffset();
                }
                ((DefaultOperationManager) manager).insertRange(htmlDoc, startOffset, endOffset);
            }
            catch (final Exception ex)
            {
                log.error("Unable to insert row", ex);
            }
        }

        htmlPane.setCaretPosition(tempCaretPos);
    }

    public static boolean isWholeRowsSelected(final Collection<Element> cellElements)
    {
        // An empty selection never counts as whole rows.
        if (cellElements.isEmpty()) {
            return false;
        }

        int cellsInRows = 0;

        // Collect all the rows we intersect with
        final Element elements[] = collectRows(cellElements);
        for (final Element element : elements)
        {
            cellsInRows += element.getElementCount();
        }

        // If we don't have any rows, we can't have a whole row selection
        if (elements.length == 0) {
            return false;
        }

        // Whole rows are selected only when the number of selected cells equals the total child
        // count of the rows touched; e.g. 3 cells across two 2-cell rows gives false.
        return ((cellElements.size() == cellsInRows) ? true : false);
    }

    private static Element[] collectRows(final Collection<Element> cellElements)
    {

        // A HashSet holds each row once, so the returned order is not document order.
        final Set<Element> collectedRowElements = new HashSet<>();
        for (final Element element : cellElements)
        {
            final Element rowElement = ElementUtils.findAncestor(HTML.Tag.TR, element);
            if (rowElement != null)
            {
                collectedRowElements.add(rowElement);
            }
        }

        return collectedRowElements.toArray(new Element[collectedRowElements.size()]);
    }

    private static int findRowIndex(final LorvoriaTableModel<Element> tableModel, final Element currentCellElement)
    {
        // The y of the cell's grid rectangle is its row index; find throws
        // IllegalArgumentException if the cell is not in the model.
        return tableModel.find(currentCellElement).y;
    }

    private static void deleteRow(final DocumentModifier doc, final Element rowElement, final Element referenceCell)
    {

        if (rowElement != null)
        {
            final Element ref = referenceCell;
            final Element tableElement = rowElement.getParentElement();
            final TableGrid tableModel = new TableGrid(tableElement);
            final int row = findRowIndex(tableModel, ref);
            final Element rowCells[] = TableCellOps.getRowElements(tableModel, row);

            int buf;
            int rowspan;
            Element rowCell;
            // Every cell spanning this grid row has its rowspan reduced by one before the row is
            // removed, once however many columns it spans. A rowspan of 2 drops to 1, and
            // setSpanAttribute removes the attribute.
            for (int k = 0, len = rowCells.length; k < len; k++)
            {
                rowCell = rowCells[k];
                if (rowCell == null || (k > 0 && rowCells[k - 1] == rowCell)) {
                    continue;
                }
                final AttributeSet atts = rowCell.getAttributes();
                if (atts.isDefined(HTML.Attribute.ROWSPAN))
                {
                    try
                    {
                        buf = SpanAttributes.getIntAttribute(rowCell, HTML.Attribute.ROWSPAN);
                        rowspan = buf - 1;
                        TableSpanOps.setSpanAttribute(doc, rowCell, HTML.Attribute.ROWSPAN, rowspan);
                    }
                    catch (final NumberFormatException e)
                    {
                        log.error("Unable to parse rowspan value while deleting a row", e);
                    }
                }
            }

            moveStartingCellsDown(doc, tableModel, row, rowElement);
            try
            {
                doc.remove(rowElement);
            }
            catch (final BadLocationException e)
            {
                log.error("Could not remove table row.", e);
            }
        }
    }

    /**
     * A cell that starts in the row and spans rows below it (its rowspan already reduced) goes
     * into the next row at its own column, so deleting the row leaves no hole in the grid.
     */
    private static void moveStartingCellsDown(final DocumentModifier doc, final TableGrid grid, final int row, final Element rowElement)
    {
        if (row + 1 >= grid.getDisplayRows())
        {
            return;
        }
        final EditDocument document = (EditDocument) rowElement.getDocument();
        final Element table = rowElement.getParentElement();
        int index = ElementUtils.indexInParent(rowElement) + 1;
        while (index < table.getElementCount() && ElementUtils.getTag(table.getElement(index)) != HTML.Tag.TR)
        {
            index++;
        }
        if (index == table.getElementCount())
        {
            return;
        }
        final int nextIndex = index;
        // right to left, so each moved cell is placed before the ones already moved
        for (int column = grid.getDisplayColumns() - 1; column >= 0; column--)
        {
            final Element cell = grid.getElement(row, column);
            if (cell == null || cell.getParentElement() != rowElement || grid.find(cell).x != column
                    || grid.getElement(row + 1, column) != cell)
            {
                continue;
            }
            // an empty next row is made anew by each insert into it
            final Element nextRow = rowElement.getParentElement().getElement(nextIndex);
            // the last cell of the next row to the left of this column, if any
            Element after = null;
            for (int x = 0; x < column; x++)
            {
                final Element next = grid.getElement(row + 1, x);
                if (next != null && next.getParentElement() == nextRow && ElementUtils.isCellElement(next))
                {
                    after = next;
                }
            }
            try
            {
                final int length = document.getLength();
                final String html = com.lorvoria.editlive.java2.editor.AttributeCopier.elementHtml(document, cell);
                final Element first = firstCell(nextRow);
                final int offset = after != null ? after.getEndOffset() : first != null ? first.getStartOffset() : nextRow.getStartOffset();
                if (after != null)
                {
                    document.insertAfterEnd(after, html);
                }
                else if (first != null)
                {
                    document.insertBeforeStart(first, html);
                }
                else
                {
                    document.insertAfterStart(nextRow, html);
                }
                HtmlAttributes.removeTrailingOperation(doc.getOperationManager(), document, offset, length);
            }
            catch (final Exception e)
            {
                log.error("Could not move a spanning cell into the next row.", e);
            }
        }
    }

    private static Element firstCell(final Element row)
    {
        for (int i = 0; i < row.getElementCount(); i++)
        {
            if (ElementUtils.isCellElement(row.getElement(i)))
            {
                return row.getElement(i);
            }
        }
        return null;
    }
}
