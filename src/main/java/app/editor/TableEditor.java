package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Splits table cells into columns or rows, dividing widths and heights and adjusting neighbouring
 * spans to make room.
 */
final class TableEditor {

    private static final Log log = LogFactory.getLog(TableEditor.class);
    private int accumulatedSpan;
    /**
     * Output fields of findSpanningCell, read straight after each call; every call overwrites
     * them. splitCell uses a local of the same name.
     */
    private Element currentCell;

    private static void expandColumnSpan(DocumentModifier docModifier, Element cell, int increase) {
        Element table = ElementUtils.findTable(cell);
        TableGrid tableGrid = new TableGrid(table);

        // determine column
        try {
            TableGrid grid = tableGrid;
            Element tcell = cell;
            Element thisTable = ElementUtils.findTable(cell);

            Element row = ElementUtils.findRow(tcell);

            int skippedRows = 0; // children of the table that are not tr's and so not part of the grid
            int i = 0;
            while (true) {
                // A row that is not a child of this table throws; the catch below turns that into
                // a debug log and no span changes.
                if (i >= thisTable.getElementCount()) {
                    throw new IllegalArgumentException("given td is not a child of the table");
                }
                Element thisrow = thisTable.getElement(i);
                if (ElementUtils.getTag(thisrow) != HTML.Tag.TR) {
                    skippedRows++;
                }
                if (thisrow == row) {
                    // Grid rows count only tr children, so the row index subtracts the non-tr
                    // children met before this row. One such child before the third child puts the
                    // row on grid row 1.
                    int gridrow = i - skippedRows;
                    int column = 0; // counter for counting the elements in a row.
                    while (grid.get(gridrow, column) != tcell) {
                        column++;
                    }

                    // one of the cell of the given column's row spans is not the td we
                    // are inserting... but we don't know which, so let's just do all,
                    // and make sure we don't do any cell more than once!
                    Set doneCells = new HashSet();
                    // for each row in the table
                    for (int rowCount = 0; rowCount < table.getElementCount(); rowCount++) {
                        // get the cell that spans this column
                        Element thisCell = (Element) grid.get(rowCount, column);
                        // have we already got this cell?
                        if (thisCell != null && thisCell != tcell && !doneCells.contains(thisCell)) {
                            // Only cells other than tcell get here, and each is widened once even
                            // when it covers several grid rows.
                            int colspan = HtmlAttributes.getIntAttribute(thisCell, HTML.Attribute.COLSPAN);
                            // A cell that already spans keeps its extra columns and grows by
                            // increase - 1, while a plain cell is set to exactly increase. For
                            // example, increase 3 turns colspan 2 into 4 and a plain cell into
                            // colspan 3, so both gain two columns.
                            setColspan(docModifier, thisCell, colspan > 1 ? colspan + increase - 1 : increase);
                            doneCells.add(thisCell);
                        }
                    }

                    return;
                }
                i++;
            }
        } catch (IllegalArgumentException iae) {
            log.debug("Unable to determine column to expand", iae);
        }
    }

    private static void setColspan(DocumentModifier docModifier, Element cell, final int colSpan) {
        TableSpanOps.setSpanAttribute(docModifier, cell, HTML.Attribute.COLSPAN, colSpan);
    }

    private static StringBuffer buildCellMarkup(int count, String rowSpanStr) {
        StringBuffer markup = new StringBuffer();

        // Starts at 1 because the original cell stays as one of the count cells; count 3 adds two
        // cells and count 1 adds none.
        for (int x = 1; x < count; x++) {
            markup.append("<td ").append(rowSpanStr).append("></td>");
        }
        return markup;
    }

    private static int insertWidthCells(EditDocument htmlDocument,
                                        DocumentModifier docModifier,
                                        int count,
                                        Element cell,
                                        String rowSpanStr,
                                        int cellWidth,
                                        int cellWidthAfterSplit,
                                        String unit)
            throws BadLocationException, IOException {
        StringBuilder markup;
        // Each of the count - 1 new cells gets the quotient, and the first spare of them get one
        // more unit. Every new cell goes in directly after the original, so later inserts sit to
        // the left of earlier ones. For example, width 100 split in 3 gives 33 with spare 1, and
        // the row reads original 33, then 33, then 34.
        int spare = cellWidth % count;

        for (int x = 1; x < count; x++) {
            if (spare > 0) {
                markup = new StringBuilder();
                markup.append("<td ").append(rowSpanStr).append(" width=\"").append(cellWidthAfterSplit + 1)
                        .append(unit).append("\"></td>");
                spare--;
            } else {
                markup = new StringBuilder();
                markup.append("<td ").append(rowSpanStr).append(" width=\"").append(cellWidthAfterSplit)
                        .append(unit).append("\"></td>");
            }
            insertCellAfter(docModifier.getOperationManager(), htmlDocument, cell, markup.toString());
        }
        return spare;
    }

    /**
     * Split the focused cell.
     *
     * @param jtp the editorPane used as a context for inserting the new cells
     */
    public final void splitCell(EditorPane jtp, DocumentModifier docModifier) {
        if (OperationRunner.run(jtp, docModifier.getOperationManager(), 1594)) {
            // open options dialog for number of cells to split current cell into
            SplitCellDialog options = new SplitCellDialog(JOptionPane.getFrameForComponent(jtp));
            // Cancelling returns focus to the editor with the document unchanged.
            if (!options.isConfirmed()) {
                jtp.requestFocus();
                return;
            }
            int itemCount = options.getCount();
            boolean splitColumn = options.isSplitColumns();
            splitCell(jtp, docModifier, itemCount, splitColumn);
        }
    }

    private void splitCell(EditorPane jtp, DocumentModifier docModifier, int count, boolean splitColumn) {
        jtp.moveCaretToBody();
        int anchorPosition = jtp.getSelectionStart();
        int focusPosition = jtp.getSelectionEnd();
        Element currentElem = ((HTMLDocument) jtp.getDocument())
                .getCharacterElement(jtp.getCaretPosition());
        Element currentCell = ElementUtils.findCell(currentElem);

        AttributeSet cellAttributes = currentCell.getAttributes();
        // A CSS width wins over the HTML width attribute. The result only decides whether
        // percentage widths are applied afterwards.
        Object cellWidth = cellAttributes.getAttribute(CSS.Attribute.WIDTH);
        cellWidth = (cellWidth == null) ? cellAttributes.getAttribute(HTML.Attribute.WIDTH) : cellWidth;
        // Paired with resumeTracking in the finally block, so tracking resumes even when a split
        // step throws.
        docModifier.pauseTracking();
        try {
            if (splitColumn) {
                EditDocument htmlDocument = (EditDocument) jtp.getDocument();
                try {
                    Element startElem = htmlDocument.getParagraphElement(jtp.getCaretPosition());

                    Element cell = ElementUtils.findCell(startElem);
                    // get rowspan and colspan values, if set.
                    String attrs = "";

                    // save rowspan value for later
                    int oldValue = HtmlAttributes.getIntAttribute(cell, HTML.Attribute.ROWSPAN);
                    // The rowspan is copied onto each new cell so the new cells cover the same
                    // rows as the original. Without a rowspan the attribute string stays empty.
                    if (oldValue > 1) {
                        attrs += "rowspan=" + oldValue;
                    }

                    Object objWidth = TableCellOps.getWidth(cell);
                    // If no width specified, then may need to set the width of each cell.
                    if (objWidth == null) {
                        StringBuffer markup = buildCellMarkup(count, attrs);
                        insertCellAfter(docModifier.getOperationManager(), htmlDocument, cell, markup.toString());

                    } else {
                        String width = objWidth.toString().trim();
                        String unit = LengthUnits.getUnitSuffix(width);
                        width = LengthUnits.stripSuffix(width, unit);

                        // Integer.parseInt rejects a fractional width such as 33.5. The exception
                        // lands in the catch below before any cell is inserted, so the colspan
                        // adjustment is skipped as well.
                        int cellWidth2 = Integer.parseInt(width);

                        // size each cell will be when split
                        int cellWidthAfterSplit = cellWidth2 / count;
                        // spare pixels left over
                        int spare = insertWidthCells(htmlDocument, docModifier, count, cell,
                                attrs, cellWidth2, cellWidthAfterSplit, unit);
                        if (spare > 0) {
                            cellWidthAfterSplit++;
                        }

                        TableCellOps.setWidth(docModifier, cell, cellWidthAfterSplit + unit);
                    }

                    int oldColspan = HtmlAttributes.getIntAttribute(cell, HTML.Attribute.COLSPAN);
                    boolean decCellColSpan = true;
                    int incrementColspanCount = count;
                    // If the cell spans more columns than count, it gives up count - 1 of them and no
                    // other cell changes. Otherwise it drops to colspan 1 and the other cells of
                    // its column widen instead. For example, colspan 2 split into 3 leaves the
                    // cell at 1 and passes 2 to expandColumnSpan, which adds one column to every
                    // other row.
                    if (oldColspan > 1) {
                        int oldColspanDec = oldColspan - count;

                        if (oldColspanDec <= 0) {
                            // add 1 to the colspan cell.
                            incrementColspanCount = -oldColspanDec + 1;
                            oldColspanDec = 1;
                        } else {
                            oldColspanDec++;
                            decCellColSpan = false;
                        }

                        setColspan(docModifier, cell, oldColspanDec);
                    }

                    if (decCellColSpan) {
                        expandColumnSpan(docModifier, cell, incrementColspanCount);
                    }

                } catch (Exception bEx) {
                    log.error("An error occurred while splitting cells.", bEx);
                }

                // cellWidth was read before any change. Only a cell that had neither a CSS nor an
                // HTML width gets percentage widths, set on the caret cell and then on its next
                // count - 1 siblings. The caret cell is looked up again because the document has
                // changed since the first lookup.
                if (cellWidth == null) {
                    currentElem = ((HTMLDocument) jtp.getDocument())
                            .getCharacterElement(jtp.getCaretPosition());
                    currentCell = ElementUtils.findCell(currentElem);
                    int[] splitAmount = TableSpanOps.distributePercentages(count);
                    TableCellOps.setWidth(docModifier, currentCell, splitAmount[0] + "%");

                    for (int i = 1; i < count; ++i) {
                        currentCell = ElementUtils.nextSibling(currentCell);
                        TableCellOps.setWidth(docModifier, currentCell, splitAmount[i] + "%");
                    }
                }

            } else {
                EditDocument htmlDocument = (EditDocument) jtp.getDocument();
                try {
                    Element startElem = htmlDocument.getParagraphElement(jtp.getCaretPosition());
                    // get cell and row elements to insert into
                    Element cell = startElem.getParentElement();
                    Element row = cell.getParentElement();

                    // get rowspan and colspan values, if set.
                    int rowSpan = HtmlAttributes.getIntAttribute(cell, HTML.Attribute.ROWSPAN);
                    int colSpan = HtmlAttributes.getIntAttribute(cell, HTML.Attribute.COLSPAN);
                    // The colspan is copied onto each new cell with a leading space, and is empty
                    // for a cell spanning one column.
                    String colSpanStr = colSpan > 1 ? " colspan=\"" + colSpan + '"' : "";

                    // If the current cell has a height specified, then may need
                    // to set the height of each cell.
                    Object height = TableCellOps.getHeight(cell);
                    if (height == null) {
                        insertCellsHorizontal(htmlDocument, docModifier,
                                row, cell, count, rowSpan, colSpanStr);

                    } else {
                        insertCellsWithHeight(htmlDocument, docModifier,
                                row,
                                cell, count, rowSpan, colSpanStr, height);
                    }

                    adjustRowSpan(docModifier, count, row, cell);

                } catch (Exception bEx) {
                    log.error("An error occurred while splitting cells.", bEx);
                }
            }
        } finally {
            docModifier.resumeTracking();
        }

        // Restores the selection offsets taken before the split, even though cells have been
        // inserted since.
        jtp.setSelectionStart(anchorPosition);
        jtp.setSelectionEnd(focusPosition);
        jtp.requestFocus();
    }

    /**
     * Mirrors the colspan handling for rows. A cell spanning more rows than count shrinks by count
     * and nothing else changes. Otherwise it drops to rowspan 1 and each other cell of its row
     * stretches over the added rows. For example, rowspan 2 split into 3 gives an increment of 2:
     * a plain neighbour gets rowspan 2 and a neighbour with rowspan 3 gets 4.
     */
    private static void adjustRowSpan(DocumentModifier docModifier, int count, Element row, Element cell) {
        int rowSpan = 0;
        int incrementalRowCount2 = count;
        boolean decCell = true;
        int oldRow = HtmlAttributes.getIntAttribute(cell, HTML.Attribute.ROWSPAN);
        if (oldRow > 1) {
            int rowSpanDec = oldRow - count;
            if (rowSpanDec <= 0) {
                // add 1 to the rowspan cell.
                incrementalRowCount2 = -rowSpanDec + 1;
                rowSpanDec = 1;
            } else {
                decCell = false;
            }
            setRowspan(docModifier, cell, rowSpanDec);
        }
        rowSpan = incrementalRowCount2;
        int rowSpan2 = 0;
        // An increment of 1 adds no row, so neighbours are left alone. This happens for count 1 on
        // a plain cell, or a rowspan equal to count.
        if (rowSpan > 1 && decCell) {
            // increment rowspan for this row's other cells
            for (int x = 0; x < row.getElementCount(); x++) {
                Element cell2 = row.getElement(x);
                if (!cell2.equals(cell)) {
                    rowSpan2 = rowSpan;
                    // does this cell have rowspan as well? if so add those values
                    oldRow = HtmlAttributes.getIntAttribute(cell2, HTML.Attribute.ROWSPAN);
                    if (oldRow > 1) {
                        rowSpan2 = oldRow + rowSpan - 1;
                    }
                    setRowspan(docModifier, cell2, rowSpan2);
                }
            }
        }
    }

    private static void setRowspan(DocumentModifier docModifier, Element cell, final int rowSpan) {
        TableSpanOps.setSpanAttribute(docModifier, cell, HTML.Attribute.ROWSPAN, rowSpan);
    }

    private void insertCellsHorizontal(EditDocument htmlDocument,
                                       DocumentModifier docModifier,
                                       Element row,
                                       Element cell,
                                       int count,
                                       int rowSpan,
                                       String colSpanStr)
            throws BadLocationException, IOException {
        int cellSpaceUsed;
        int incrementalRowCount;
        StringBuilder markup;

        Element table = row.getParentElement();
        // find tr that startElem is in
        for (int i = 0; i < table.getElementCount(); i++) {
            if (table.getElement(i).equals(row)) {

                // # of rows to cycle through
                incrementalRowCount = rowSpan - 1;
                // amount of space this cell takes up vertically
                cellSpaceUsed = rowSpan;

                // reduce span if spans more than count (can't have more spacing that count cells).
                if (cellSpaceUsed > count) {
                    cellSpaceUsed = count;
                }

                // make sure we don't go past the number of rows in table
                if (i + cellSpaceUsed > table.getElementCount()) {
                    cellSpaceUsed = table.getElementCount() - i;
                }

                rowSpan = cellSpaceUsed;

                // column = index of cell in it's row (common to all rows)
                int column = TableSpanOps.columnIndexOf(row, cell);

                // loop through only the number of rows that need new cells
                for (int x = i + 1; x < i + 1 + incrementalRowCount && x < table.getElementCount(); x++) {
                    // find the element that spans on the column of the cell being split.
                    findSpanningCell(table, column, x);

                    markup = new StringBuilder();
                    markup.append("<td ").append(colSpanStr).append(" ></td>");

                    // A row whose cells end before column gets no cell.
                    if (accumulatedSpan > column) {
                        // insert before $currentCell's start offset.
                        OperationManager operationManager = docModifier.getOperationManager();
                        insertCellBefore(operationManager, htmlDocument, currentCell, markup.toString());
                    } else if (accumulatedSpan == column) {
                        insertCellAfter(docModifier.getOperationManager(), htmlDocument, currentCell, markup.toString());
                    }
                }
            }
        } // for i

        // the cells not covered by the spanned rows go into new rows
        for (int j = 1; j <= (count - rowSpan); j++) {
            markup = new StringBuilder();
            markup.append("<tr><td ").append(colSpanStr).append("></td></tr>");
            insertCellAfter(docModifier.getOperationManager(), htmlDocument, row, markup.toString());
        }
    }

    private void insertCellsWithHeight(EditDocument htmlDocument,
                                       DocumentModifier docModifier,
                                       Element row,
                                       Element cell,
                                       int count,
                                       int rowSpan,
                                       String colSpanStr,
                                       Object height)
            throws BadLocationException, IOException {
        String heightString = height.toString().trim();
        String heightUnit = LengthUnits.getUnitSuffix(heightString);
        heightString = LengthUnits.stripSuffix(heightString, heightUnit);

        // The height is parsed as a double and truncated, so 40.7 counts as 40.
        int cellHeight = (int) Double.parseDouble(heightString);
        // For example, height 100 over 3 gives 33 per cell with spare 1. With rowspan 1 the new
        // rows are inserted as 34 then 33, so the column reads 33, 33, 34 from the original down.
        int heightPerCell = cellHeight / count;
        int spare = cellHeight % count;

        Element table = row.getParentElement();
        int loops;
        StringBuilder markup;

        // find tr that startElem is in
        for (int i = 0; i < table.getElementCount(); i++) {
            if (table.getElement(i).equals(row)) {

                // # of rows to cycle through
                loops = rowSpan - 1;

                // reduce span if spans more than count (can't have more spacing that count cells).
                if (rowSpan > count) {
                    rowSpan = count;
                }

                // column = index of cell in it's row (common to all rows)
                int column = TableSpanOps.columnIndexOf(row, cell);

                // loop through only the number of rows that need new cells
                for (int x = i + 1; x < i + 1 + loops && x < table.getElementCount(); x++) {
                    // find the element that spans on the column of the cell being split.
                    findSpanningCell(table, column, x);

                    markup = new StringBuilder();
                    markup.append("<td ").append(colSpanStr).append(" height=\"").append(heightPerCell)
                            .append(heightUnit).append("\"></td>");

                    if (accumulatedSpan > column) {
                        // insert before $currentCell's start offset.
                        OperationManager operationManager = docModifier.getOperationManager();
                        insertCellBefore(operationManager, htmlDocument, currentCell, markup.toString());
                    } else if (accumulatedSpan == column) {
                        insertCellAfter(docModifier.getOperationManager(), htmlDocument, currentCell, markup.toString());
                    }
                }
            }
        }

        for (int j = 1; j <= (count - rowSpan); j++) {

            if (spare > 0) {
                markup = new StringBuilder();
                markup.append("<tr><td ").append(colSpanStr).append(" height=\"")
                        .append(heightPerCell + 1).append(heightUnit).append("\"></td></tr>");
                spare--;
            } else {
                markup = new StringBuilder();
                markup.append("<tr><td ").append(colSpanStr).append(" height=\"")
                        .append(heightPerCell).append(heightUnit).append("\"></td></tr>");
            }
            insertCellAfter(docModifier.getOperationManager(), htmlDocument, row, markup.toString());
        }

        // A remainder the new rows did not use up adds one unit to the original cell.
        if (spare > 0) {
            heightPerCell++;
        }

        TableCellOps.setHeight(docModifier, cell, heightPerCell + heightUnit);
    }

    /**
     * Results come back through accumulatedSpan and currentCell rather than a return value.
     */
    private void findSpanningCell(Element table, int column, int rowNum) {
        Element row = table.getElement(rowNum);

        accumulatedSpan = 0;
        currentCell = null;

        int rc = 0;
        // Sums colspans from the left until the total passes column or the row runs out. This
        // leaves currentCell on the last cell read and accumulatedSpan as the columns up to and
        // including it. For example, colspans 1, 2, 1 with column 2 stop at the second cell with
        // total 3, so callers insert before it. Colspans 1, 1 end the row with total 2, equal to
        // column, so callers append after the last cell.
        do {
            currentCell = row.getElement(rc);
            int colSpan = HtmlAttributes.getIntAttribute(currentCell, HTML.Attribute.COLSPAN);
            accumulatedSpan = accumulatedSpan + colSpan;
            ++rc;
        } while (accumulatedSpan <= column && rc < row.getElementCount());
    }

    // insert <td> after pos
    private static void insertCellAfter(OperationManager opManager,
                                        EditDocument htmlDocument,
                                        Element elem,
                                        String markup)
            throws BadLocationException, IOException {
        // Length and offset are taken before the insert, so both describe the document as it was
        // before the markup went in.
        int tmpEnd = htmlDocument.getLength();
        int end = elem.getEndOffset();
        htmlDocument.insertAfterEnd(elem, markup);
        HtmlAttributes.removeTrailingOperation(opManager, htmlDocument, end, tmpEnd);
    }

    // insert <td> before pos
    private static void insertCellBefore(OperationManager opManager,
                                         EditDocument htmlDocument,
                                         Element elem,
                                         String markup)
            throws BadLocationException, IOException {
        int tmpEnd = htmlDocument.getLength();
        int pos = elem.getStartOffset();
        htmlDocument.insertBeforeStart(elem, markup);
        HtmlAttributes.removeTrailingOperation(opManager, htmlDocument, pos, tmpEnd);
    }

    // insert markup just before the end of elem
    private static void insertCellBeforeEnd(OperationManager opManager,
                                            EditDocument htmlDocument,
                                            Element elem,
                                            String markup)
            throws BadLocationException, IOException {
        int tmpEnd = htmlDocument.getLength();
        int end = elem.getEndOffset();
        // insertBeforeEnd puts the markup inside elem as its last child, whereas insertAfterEnd
        // adds a following sibling.
        htmlDocument.insertBeforeEnd(elem, markup);
        HtmlAttributes.removeTrailingOperation(opManager, htmlDocument, end, tmpEnd);
    }
}
