/*
 * Builds a row-by-column grid of a Swing HTML table's cell elements, in which a cell spanning
 * several rows or columns fills every slot it covers. The grid is then used to write the table, or
 * a subset of its cells, back to HTML, and to insert rows, columns and pasted cells. The
 * constructor fills the grid from the table's children. splitRowBelow and splitColumnAfter open an
 * empty row or column and return the slots left for new cells, which pasteRows, pasteColumns and
 * the insert methods then fill. Grid positions travel as Points whose x is the row and whose y is
 * the column.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class TableGrid extends GenericTableModel {
    private static final Log LOG = LogFactory.getLog(TableGrid.class);
    /**
     * The table whose children the constructor scans and whose tag wraps the HTML from buildHtml;
     * fillCell and fillNewRow fall back to it as the parent of new cells or rows when a grid row
     * has no row element.
     */
    private final Element tableElement;

    /**
     * @param tableElement the table.
     */
    public TableGrid(Element tableElement) {
        // The outer array gets one slot per child of the table, so there is room for one grid row
        // per child before any growth.
        super(new Element[tableElement.getElementCount()][]);
        this.tableElement = tableElement;

        // Grid row where the next accepted row element's cells start; it advances once per row
        // element by that row's smallest span, capped at one.
        int startScanningFromRow = 0;
        for (int i = 0; i < tableElement.getElementCount(); i++) {
            Element reference;
            // Children that isGridCell rejects, such as captions, are skipped and take no grid
            // row.
            if (TableGrid.isGridCell(reference = tableElement.getElement(i))) {
                Element scanFromThisRow = reference;

                // Only children that isGridCell accepts are counted to size the row array, which
                // is indexed by the child position i and kept if a row span from above already
                // created it.
                int gridColumns = 0;
                for (int j = 0; j < scanFromThisRow.getElementCount(); j++) {
                    if (isGridCell(scanFromThisRow.getElement(j))) {
                        gridColumns++;
                    }
                }

                if (cells[i] == null) {
                    cells[i] = new Element[gridColumns];
                }

                int colCounter = 0;
                int minRowSpan = 1;
                // Each cell is put in every slot its spans cover. Example: a cell with colspan 2
                // and rowspan 2 met at colCounter 0 in grid row 0 fills (0,0), (0,1), (1,0) and
                // (1,1). In row 1, colCounter starts at 0 and is pushed past the two filled slots,
                // so that row's first cell lands at column 2.
                for (int j = 0; j < reference.getElementCount(); j++) {
                    Element cell;
                    if (isGridCell(cell = reference.getElement(j))) {
                        int colSpan = SpanAttributes.getColumnSpan(cell);
                        int rowSpan = SpanAttributes.getRowSpan(cell);
                        minRowSpan = Math.min(rowSpan, minRowSpan);

                        for (int y = 0; y < rowSpan; y++) {
                            for (int z = 0; z < colSpan; z++) {
                                // Raising colCounter also shifts every later slot of this cell and
                                // of the cells after it in the row, so slots taken by row spans
                                // from above are kept.
                                while (isFilled(startScanningFromRow + y, colCounter + z)) {
                                    colCounter++;
                                }
                                put(cell, startScanningFromRow + y, colCounter + z);
                            }
                        }
                    }
                }
                // minRowSpan starts at 1 and can only shrink, so the scan row moves down by at
                // most one per row element.
                startScanningFromRow += minRowSpan;
            }
        }
    }

    /**
     * A table child counts as a grid row or cell unless it is a caption or the custom tag from
     * CustomHtmlTag.tagFor("eljcustomtag"). An implied element is rejected only when it has at
     * least two children and its first child is that custom tag; every other element is accepted.
     */
    public static boolean isGridCell(Element candidate) {
        if (ElementUtils.getTag(candidate) == HTML.Tag.IMPLIED) {
            return !(candidate.getElementCount() >= 2 && ElementUtils.getTag((Element) candidate.getElement(0)) == CustomHtmlTag.tagFor("eljcustomtag"));
        } else if (ElementUtils.getTag(candidate) == CustomHtmlTag.tagFor("eljcustomtag") || ElementUtils.getTag(candidate) == HTML.Tag.CAPTION) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens an empty grid row at row + 1 and returns one slot per display column for new cells.
     * Rows from row + 1 down shift one place, and a separate copy of the shifted row is left at
     * row + 1. Where one element fills both row and row + 1 in a column, the slot cleared is the
     * last slot of that element's run, so the spanning cell keeps its slot count and the empty
     * slot lies below it. Otherwise the slot at row + 1 itself is cleared.
     */
    private List<Point> splitRowBelow(int row) {
        List<Point> points = new ArrayList<Point>(getDisplayColumns());
        ensureCapacity(getDisplayRows() + 1, 0);
        System.arraycopy(cells, row + 1, cells, row + 2, Math.max(1, getDisplayRows() - (row + 1)));
        // After the shift, row + 1 and row + 2 share one array; giving row + 1 its own copy keeps
        // clearing its slots from also clearing the shifted row.
        if (cells[row + 1] != null) {
            cells[row + 1] = new Element[cells[row + 1].length];
            System.arraycopy(cells[row + 2], 0, cells[row + 1], 0, cells[row + 1].length);
        }

        // rowCount goes up only after the copy, so the copy length above was computed from the old
        // row count.
        rowCount++;
        for (int i = 0; i < getDisplayColumns(); i++) {
            Element belowCell = getElement(row + 1, i);
            Element aboveCell = getElement(row, i);
            // The null check keeps two empty slots from being treated as a span.
            if (belowCell != null && belowCell == aboveCell) {
                int j = row + 2;
                while (getElement(j, i) == belowCell) {
                    j += 1;
                }
                // The loop stops one past the end of the run, so step back to its last slot.
                j -= 1;
                points.add(new Point(j, i));
                put(null, j, i);
            } else {
                points.add(new Point(row + 1, i));
                put(null, row + 1, i);
            }
        }

        return points;
    }

    /**
     * Opens a column at column + 1 and returns, for each row, the slot cleared for a new cell.
     * columnCount is raised first, so getDisplayColumns already gives the new width for
     * ensureCapacity and the shift. Example with no span: [A, B, C] shifts to [A, B, B, C], and
     * column 1 is cleared to give [A, null, B, C]. With a span: [A, A, B] shifts to [A, A, A, B],
     * and the last A at column 2 is cleared to give [A, A, null, B], so A keeps two slots.
     */
    private List<Point> splitColumnAfter(int column) {
        List<Point> points = new ArrayList<Point>();
        columnCount += 1;
        for (int row = 0; row < getDisplayRows(); row++) {
            ensureCapacity(row, getDisplayColumns());
            System.arraycopy(cells[row], column + 1, cells[row], column + 2, getDisplayColumns() - (column + 1));
            int k = column + 2;
            while (cells[row][k] == cells[row][column]) {
                k += 1;
            }

            k -= 1;
            put(null, row, k);
            points.add(new Point(row, k));
        }
        return points;
    }

    /**
     * Debug layout with one text line per grid row and tab-and-bar separators. An empty slot
     * prints blank, a cell with an id prints that id, and any other cell prints F.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < getDisplayRows(); y++) {
            Element cell;
            String id;
            for (int x = 0; x < getDisplayColumns(); x++) {
                if ((cell = getElement(y, x)) == null) {
                    sb.append(" \t|");
                } else if ((id = (String) cell.getAttributes().getAttribute(HTML.Attribute.ID)) == null) {
                    sb.append("F\t|");
                } else {
                    sb.append(id);
                    sb.append("\t|");
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Creates an html representation of the cells of this grid that are in the Collection provided;
     * every other cell is left out.
     *
     * @param exclude the html cell elements to keep in the representation.
     * @return html text representing the cells of this grid that are in the Collection provided.
     * @throws IOException        if IOError occurs.
     * @throws BadLocationException if BadLocation occurs.
     */
    public final String toHtmlExcluding(Collection<Element> exclude) throws IOException, BadLocationException {
        // Every slot whose element is not in the given collection goes into the ignore set, so
        // buildHtml writes only the cells the collection holds.
        Set<Element> ignore = new HashSet<Element>();
        for (int y = 0; y < getDisplayRows(); y++) {
            for (int x = 0; x < getDisplayColumns(); x++) {
                Element cell = getElement(y, x);
                if (!exclude.contains(cell)) {
                    ignore.add(cell);
                }
            }
        }

        return buildHtml(ignore);
    }

    /**
     * Creates an html representation of this grid.
     *
     * @return html text representing this grid.
     * @throws IOException        if IOError occurs.
     * @throws BadLocationException if BadLocation occurs.
     */
    public final String toHtml() throws IOException, BadLocationException {
        // An empty ignore set makes buildHtml write every cell, and its ignore.isEmpty() test then
        // always copies a row's leading content.
        return buildHtml(new HashSet<Element>());
    }

    /**
     * Writes the table's start tag and walks the grid row by row. Each non-ignored cell is written
     * once inside its row's tags, and the table children after the last row the grid covers are
     * copied at the end. Adding a cell to ignore after it is written stops its other spanned slots
     * from being written again. Non-cell content is kept too: the children between the previous
     * row element and this one, and the non-cell siblings after each written cell up to the next
     * cell element.
     */
    private String buildHtml(Set<Element> ignore) throws IOException, BadLocationException {
        Element tableParent = tableElement;
        StringBuffer sb = new StringBuffer();
        appendOpenTag(sb, tableParent);

        for (int y = 0; y < getDisplayRows(); y++) {
            Element tr = null;
            // tr will be null if we only find ignored rows.
            for (int x = 0; x < getDisplayColumns(); x++) {
                Element current;
                if ((current = getElement(y, x)) != null && !ignore.contains(current)) {
                    // A row's start tag and its preceding content are written only when the first
                    // kept cell of that grid row is reached.
                    if (tr == null) {
                        tr = ElementUtils.findAncestor(HTML.Tag.TR, current);
                        if (tr != null) {
                            Element table = tr.getParentElement();
                            int trIndex = ElementUtils.indexInParent(tr);
                            int preTrIndex = trIndex - 1;
                            // Walks back to the nearest earlier TR child; if there is none,
                            // preTrIndex ends at -1 and copying starts from the table's first
                            // child.
                            for (; preTrIndex >= 0; preTrIndex--) {
                                if (ElementUtils.getTag(table.getElement(preTrIndex)) == HTML.Tag.TR) {
                                    break;
                                }
                            }
                            // copy what lies between the previous row and this one
                            int postTrIndex = preTrIndex + 1;
                            while (postTrIndex < trIndex) {
                                appendElementHtml(sb, table.getElement(postTrIndex));
                                postTrIndex++;
                            }

                            appendOpenTag(sb, tr);

                            // copy the row's content that comes before this cell
                            if (canExtendRowSpan(current, tr) || ignore.isEmpty()) {
                                int tdIndex = ElementUtils.indexInParent(current);
                                if (tdIndex > 0) {
                                    for (int i = 0; i < tdIndex; i++) {
                                        appendElementHtml(sb, tr.getElement(i));
                                    }
                                }
                            }
                        }
                    }

                    ignore.add(current);
                    // An element with no children is written as an empty td tag with its attribute
                    // string; any other cell is rendered whole through
                    // AttributeCopier.elementHtml.
                    if (current.getElementCount() == 0) {
                        String tdAttributes = AttributeCopier.attributeString(current.getAttributes(), (EditorConfig) null);
                        if (tdAttributes.isEmpty()) {
                            sb.append("<td></td>");
                        } else {
                            sb.append("<td");
                            sb.append(tdAttributes);
                            sb.append("></td>");
                        }
                    } else {
                        appendElementHtml(sb, current);
                    }

                    // Copies the non-cell siblings after this cell, stopping at the next cell
                    // element, so content lying between cells is kept.
                    Element parent = current.getParentElement();
                    int tdIndex = ElementUtils.indexInParent(current);
                    int nonGridIndex = tdIndex + 1;
                    while (nonGridIndex < parent.getElementCount()) {
                        Element encountered = parent.getElement(nonGridIndex);
                        if (ElementUtils.isCellElement(encountered)) {
                            break;
                        }
                        appendElementHtml(sb, encountered);
                        nonGridIndex += 1;
                    }
                }
            }

            // A grid row with no written cell leaves tr null, and no row tags are written for it.
            if (tr != null) {
                appendCloseTag(sb, tr);
            }
        }

        // appendFrom ends as the index, within the row's parent, of the last table child the grid
        // covers; later children are copied verbatim before the table is closed. Example: if the
        // bottom-left cell has rowspan 2 and its row is at index 3, appendFrom is 3 + 2 - 1 = 4
        // and copying starts at index 5.
        int appendFrom;
        if (getDisplayRows() > 0) {
            Element current = getElement(getDisplayRows() - 1, 0);
            Element tr = ElementUtils.findAncestor(HTML.Tag.TR, current);
            // step back over trailing rows that have no elements
            if (tr.getElementCount() == 0) {
                int row = getDisplayRows() - 1;
                // Moves up one grid row at a time while the row found has no children, stopping at
                // grid row 0.
                while (row > 0 && tr.getElementCount() == 0) {
                    current = getElement(row - 1, 0);
                    tr = ElementUtils.findAncestor(HTML.Tag.TR, current);
                    row -= 1;
                }
            }

            if (tr != null) {
                // When the last row belongs to a nested table, appendFrom is set to the child
                // count, so the copy loop below writes nothing.
                if (ElementUtils.findAncestor(HTML.Tag.TABLE, tr) == tableParent) {
                    AttributeSet attributes = current.getAttributes();
                    int rowSpan = 1;
                    if (attributes.isDefined(HTML.Attribute.ROWSPAN)) {
                        rowSpan = Integer.parseInt((String) attributes.getAttribute(HTML.Attribute.ROWSPAN));
                    }
                    appendFrom = ElementUtils.indexInParent(tr) + rowSpan - 1;
                } else {
                    appendFrom = tableParent.getElementCount();
                }
            } else {
                appendFrom = -1;
            }
        } else {
            appendFrom = -1;
        }

        // Steps past the last covered child; a value of -1 makes the copy start at child 0.
        appendFrom += 1;
        while (appendFrom < tableParent.getElementCount()) {
            appendElementHtml(sb, tableParent.getElement(appendFrom));
            appendFrom++;
        }
        appendCloseTag(sb, tableParent);
        return sb.toString();
    }

    /**
     * Returns true when cell and tr are both non-null, tr is a TR, and no child of tr before the
     * cell's index is a cell element. buildHtml uses it to copy a row's leading non-cell content
     * before that row's first cell.
     */
    private static boolean canExtendRowSpan(Element cell, Element tr) {
        if (cell == null || tr == null) {
            return false;
        } else if (ElementUtils.getTag(tr) != HTML.Tag.TR) {
            return false;
        } else {
            int i = ElementUtils.indexInParent(cell);
            if (i == 0) {
                return true;
            }

            for (int j = 0; j < i; j++) {
                if (ElementUtils.isCellElement(tr.getElement(j))) {
                    return false;
                }
            }

            return true;
        }
    }

    private static void appendElementHtml(StringBuffer sb, Element current) throws IOException, BadLocationException {
        // The cast requires the element's document to be an HTMLDocument; any other document fails
        // with a ClassCastException.
        sb.append(AttributeCopier.elementHtml((HTMLDocument) current.getDocument(), current));
    }

    /**
     * Writes only the start tag with the element's attributes and writes nothing for null, in the
     * same way appendCloseTag skips null, so tags stay paired.
     */
    private static void appendOpenTag(StringBuffer sb, Element current) {
        if (current != null) {
            sb.append('<');
            sb.append(ElementUtils.getTag(current));
            sb.append(AttributeCopier.attributeString(current.getAttributes(), (EditorConfig) null));
            sb.append('>');
        }
    }

    private static void appendCloseTag(StringBuffer sb, Element current) {
        if (current != null) {
            sb.append("</");
            sb.append(ElementUtils.getTag(current));
            sb.append('>');
        }
    }

    public final Element getTableElement() {
        return tableElement;
    }

    /**
     * Inserts the source rows one at a time below row. splitRowBelow opens a slot per current
     * column, fillCell fills those slots left to right from the source row, and each new cell
     * takes the width of the grid cell in its column at the row above. If the source row is wider,
     * columns are added at the right: the new row gets the source cell, and every other row gets a
     * new td under the source cell's parent. gridRow advances so each later source row goes below
     * the one just pasted.
     */
    public final void pasteRows(TableGrid source, int row) {
        int gridRow = row;
        for (int i = 0; i < source.getDisplayRows();) {
            List<Point> insertable = splitRowBelow(gridRow);

            Iterator<Point> itr = insertable.iterator();
            int j = 0;
            int currentRow = gridRow;
            gridRow += 1;
            while (itr.hasNext()) {
                Point p = fillCell(source, j, i, itr);
                copyWidth(getElement(currentRow, p.y), getElement(p.x, p.y));
                j++;
            }

            while (j < source.getDisplayColumns()) {
                insertable = splitColumnAfter(getDisplayColumns() - 1);
                Element insert = source.getElement(i, j);
                for (Point point : insertable) {
                    if (point.x == gridRow) {
                        put(insert, point.x, point.y);
                        copyWidth(getElement(currentRow, point.y), getElement(point.x, point.y));
                    } else {
                        put(createCell(insert.getParentElement()), point.x, point.y);
                    }
                }
                j += 1;
            }

            i++;
        }
    }

    /**
     * Column counterpart of pasteRows. Each source column goes after gridColumn through
     * splitColumnAfter, fillCell fills the slots top to bottom, and each new cell takes the height
     * of the cell in the same row at the original column. Extra source rows are added at the
     * bottom with splitRowBelow: the slot in column gridColumn + 1 gets the source cell, and every
     * other slot gets a new td.
     */
    public final void pasteColumns(TableGrid source, int column) {
        int gridColumn = column;
        for (int j = 0; j < source.getDisplayColumns();) {
            List<Point> insertable = splitColumnAfter(gridColumn);
            int i = 0;
            Iterator<Point> itr = insertable.iterator();
            while (itr.hasNext()) {
                Point p = fillCell(source, j, i, itr);
                copyHeight(getElement(p.x, column), getElement(p.x, p.y));
                i++;
            }

            while (i < source.getDisplayRows()) {
                insertable = splitRowBelow(getDisplayRows() - 1);
                Element insert = source.getElement(i, j);
                for (Point point : insertable) {
                    if (point.y == gridColumn + 1) {
                        put(insert, point.x, point.y);
                    } else {
                        put(createCell(insert.getParentElement()), point.x, point.y);
                    }

                    copyHeight(getElement(point.x, column), getElement(point.x, point.y));
                }
                i++;
            }
            j += 1;
            gridColumn += 1;
        }

    }

    // parent of the first cell found in the point's row, or null when the row has none.
    private Element findRowElement(Point insertCandidate) {
        // fillCell and fillNewRow use the result as the parent of new cells, and each supplies its
        // own fallback when it is null.
        Element rowElement = null;
        for (int x = 0; rowElement == null && x <= getDisplayColumns(); x++) {
            if ((rowElement = getElement(insertCandidate.x, x)) != null) {
                rowElement = rowElement.getParentElement();
            }
        }
        return rowElement;
    }

    private Point fillCell(TableGrid source, int gridColumn, int gridRow, Iterator<Point> itr) {
        // Arguments arrive column first, then row. The next returned slot is filled with the
        // source cell at (gridRow, gridColumn). An empty source slot gives a new td under that
        // grid row's element, or under the table when the row has none. The slot is returned so
        // callers can copy width or height onto it.
        Point p = itr.next();
        Element insert;
        if ((insert = source.getElement(gridRow, gridColumn)) == null) {
            Element rowElement = findRowElement(p);
            if (rowElement == null) {
                rowElement = tableElement;
            }
            insert = createCell(rowElement);
            put(insert, p.x, p.y);
        } else {
            put(insert, p.x, p.y);
        }
        return p;
    }

    /**
     * Picks the top-left corner of the selected cells as the anchor, then writes the source grid
     * over the grid starting there.
     */
    public final void spanSelectedCells(TableGrid source, Collection<Element> cellsInSelection) {
        // Unlike the Points elsewhere, this Rectangle's x is a column and its y a row, as
        // getElement(selectionArea.y, selectionArea.x) shows. Only x and y are used: the loop
        // keeps the smallest row and column over all selected cells, and changes the first cell's
        // Rectangle from find in place.
        Rectangle selectionArea = null;

        for (Element current : cellsInSelection) {
            Rectangle currentLocation = find(current);
            if (selectionArea == null) {
                selectionArea = currentLocation;
            } else {
                selectionArea.x = Math.min(selectionArea.x, currentLocation.x);
                selectionArea.y = Math.min(selectionArea.y, currentLocation.y);
            }
        }

        // An empty selection leaves selectionArea null and is rejected.
        if (selectionArea == null) {
            throw new IllegalStateException("Unable to find any selected cells.");
        }

        int startAtX = selectionArea.x;
        for (int y = 0; y < source.getDisplayRows(); y++) {
            for (int x = 0; x < source.getDisplayColumns(); x++) {
                // The source cell replaces the grid cell at the current position. The replaced
                // cell's rowspan and colspan are each lowered by one, and its height and width are
                // copied onto the source cell.
                Element copyingIntoThis = source.getElement(y, x);
                Element copyingFromThis = getElement(selectionArea.y, selectionArea.x);

                if (copyingFromThis != null) {
                    decrementSpan(copyingFromThis, HTML.Attribute.ROWSPAN);
                    decrementSpan(copyingFromThis, HTML.Attribute.COLSPAN);
                }

                // increase grid size if we need to.
                boolean extendGridRows = selectionArea.y >= getDisplayRows();
                boolean extendGridColumns = selectionArea.x >= getDisplayColumns();

                // The position is saved before put so that any added row or column is built around
                // the slot just filled.
                int beforeSetSelectionAtColumn = selectionArea.x;
                int beforeSetSelectionAtRow = selectionArea.y;

                put(copyingIntoThis, selectionArea.y, selectionArea.x);
                copyHeight(copyingFromThis, copyingIntoThis);
                copyWidth(copyingFromThis, copyingIntoThis);

                // If the position was at or past the last row before put, every other column of
                // that row gets a new td under the source cell's parent; the column case below
                // does the same for rows.
                if (extendGridRows) {
                    for (int i = 0; i < getDisplayColumns(); i++) {
                        if (i != beforeSetSelectionAtColumn) {
                            Element newCell = createCell(copyingIntoThis.getParentElement());
                            put(newCell, beforeSetSelectionAtRow, i);
                        }
                    }
                }

                if (extendGridColumns) {
                    for (int i = 0; i < getDisplayRows(); i++) {
                        if (i != beforeSetSelectionAtRow) {
                            Element newCell = createCell(copyingIntoThis.getParentElement());
                            put(newCell, i, beforeSetSelectionAtColumn);
                        }
                    }
                }

                // Moves one column right; each source row starts again at startAtX on the next
                // grid row.
                selectionArea.x += 1;
            }
            selectionArea.y += 1;
            selectionArea.x = startAtX;
        }
    }

    /**
     * Lowers a numeric span attribute by one, so rowspan "3" becomes "2". A missing attribute is
     * left alone, and a non-numeric one is only logged at debug level. The new value is computed
     * first and captured as a final string for the side effect.
     */
    private static void decrementSpan(Element copyingFromThis, Object attributeName) {
        Object spanAttribute;
        if ((spanAttribute = copyingFromThis.getAttributes().getAttribute(attributeName)) != null) {
            String current = spanAttribute.toString();
            try {
                int currentInt = Integer.parseInt(current);
                currentInt -= 1;
                final String decremented = String.valueOf(currentInt);

                /*
                * Changes promulgated by side effects..so
                * decrement as side effect.
                */
                EditDocument doc = (EditDocument) copyingFromThis.getDocument();
                doc.runSideEffect(new SideEffect() {
                    @Override
                    public final void runEffect() {
                        ((MutableAttributeSet) copyingFromThis.getAttributes()).addAttribute(attributeName, decremented);
                    }
                });
            } catch (NumberFormatException nfe) {
                LOG.debug("Invalid span.", nfe);
                return; // nothing to be done.
            }
        }
    } // decrementSpan()

    private static void copyWidth(Element copyFrom, Element copyInto) {
        copyAttribute(copyFrom, copyInto, HTML.Attribute.WIDTH);
    }

    private static void copyHeight(Element copyFrom, Element copyInto) {
        copyAttribute(copyFrom, copyInto, HTML.Attribute.HEIGHT);
    }

    /**
     * Makes copyInto match copyFrom for one attribute. The value is copied when copyFrom defines
     * it locally and removed from copyInto when it does not. Nothing happens if either element is
     * null. The change runs through runSideEffect on copyInto's document, and copyInto's attribute
     * set must be a MutableAttributeSet.
     */
    private static void copyAttribute(final Element copyFrom, final Element copyInto, final Object attributeName) {
        if (copyFrom != null && copyInto != null) {
            EditDocument doc = (EditDocument) copyInto.getDocument();
            doc.runSideEffect(new SideEffect() {
                @Override
                public final void runEffect() {
                    Object copyFromWidth = null;
                    if (copyFrom.getAttributes().isDefined(attributeName)) {
                        copyFromWidth = copyFrom.getAttributes().getAttribute(attributeName);
                    }
                    MutableAttributeSet target = (MutableAttributeSet) copyInto.getAttributes();
                    if (copyFromWidth == null) {
                        target.removeAttribute(attributeName);
                    } else {
                        target.addAttribute(attributeName, copyFromWidth);

                    }
                }
            });
        }
    }

    /**
     * Creates an empty td branch element under location, in location's document; callers must put
     * it into the grid themselves.
     */
    private static Element createCell(Element location) {
        HtmlAttributeSet has = new HtmlAttributeSet();
        has.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
        EditDocument document = (EditDocument) location.getDocument();
        return createElement(location, has, document);
    }

    /**
     * Creation runs through the document's evaluate call, and its result is cast back to Element.
     */
    private static Element createElement(Element location, MutableAttributeSet attributes, final EditDocument document) {
        final Element loc = location;
        final MutableAttributeSet hash = attributes;
        return (Element) document.evaluate(new Supplier() {
            @Override
            public final Object get() {
                return document.createBranchElement(loc, hash);
            }
        });
    }

    private static void copyAttributeIfDefined(final AttributeSet from, final MutableAttributeSet to, final Object attributeName) {
        // isDefined looks only at the set's own attributes, so values inherited from a resolving
        // parent are not copied.
        if (from.isDefined(attributeName)) {
            to.addAttribute(attributeName, from.getAttribute(attributeName));
        }
    }

    /**
     * Opens a grid row at row + 1 through splitRowBelow and fills its slots with cells modelled on
     * the cells of row (offset 0).
     */
    public final void insertRowAbove(int row) {
        fillNewRow(row, splitRowBelow(row), 0);
    }

    /**
     * Opens a grid row at index row by shifting row and every later row down one, then fills it
     * modelled on the shifted row (offset 1 reads row + 1). Where one element fills both row - 1
     * and row, the cleared slot is found by walking up to the top of that element's run, so the
     * spanning cell keeps its slot count.
     */
    public final void insertRowBelowCopy(int row) {
    	// split the grid at the row itself
        List<Point> insertable = new ArrayList<Point>(getDisplayColumns());
        ensureCapacity(getDisplayRows() + 1, 0);
        System.arraycopy(cells, row, cells, row + 1, getDisplayRows() - row);
        cells[row] = new Element[cells[row].length];
        System.arraycopy(cells[row + 1], 0, cells[row], 0, cells[row].length);
        rowCount += 1;
        for (int i = 0; i < getDisplayColumns(); i++) {
            final Element aboveCell = getElement(row - 1, i);
            final Element belowCell = getElement(row, i);
            if (aboveCell == belowCell) {
                int j = row;
                while (j >= 0 && getElement(j, i) == aboveCell) {
                    j -= 1;
                }

                j += 1;
                insertable.add(new Point(j, i));
                put(null, j, i);
            } else {
                insertable.add(new Point(row, i));
                put(null, row, i);
            }
        }

        fillNewRow(row, insertable, 1);
    }

    /**
     * For each opened slot, finds that grid row's row element; when there is none, a new tr is
     * created under the table with background colour, text alignment and class copied from the row
     * of the first cell in grid row rowBeforeNewElements + offset. The new cell copies the
     * attributes of the model cell at rowBeforeNewElements + offset in that column, minus rowspan,
     * id and headers, with its tag set to td. An empty model slot gives a plain td.
     */
    private void fillNewRow(int rowBeforeNewElements, List<Point> insertable, int offset) {
        Iterator<Point> itr = insertable.iterator();
        while (itr.hasNext()) {
            Point p = itr.next();

            Element trElement;
            if ((trElement = findRowElement(p)) == null) {
                AttributeSet copyAttributesFromRow = ((Element[][]) cells)[rowBeforeNewElements + offset][0].getParentElement().getAttributes();
                final Element tableElement = this.tableElement;
                final AttributeSet inserTrFromContext = copyAttributesFromRow;
                final Element insertTrInto = tableElement;
                HtmlAttributeSet hasForNewTr = new HtmlAttributeSet();
                hasForNewTr.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TR);
                copyAttributeIfDefined(inserTrFromContext, hasForNewTr, CSS.Attribute.BACKGROUND_COLOR);
                copyAttributeIfDefined(inserTrFromContext, hasForNewTr, CSS.Attribute.TEXT_ALIGN);
                copyAttributeIfDefined(inserTrFromContext, hasForNewTr, HTML.Attribute.CLASS);
                Element temp = insertTrInto;

                EditDocument document = (EditDocument) insertTrInto.getDocument();
                trElement = createElement(temp, hasForNewTr, document);
            }

            Element insert;
            // skip the points covered by the cell's colspan.
            Element before = getElement(rowBeforeNewElements + offset, p.y);

            // A model cell with colspan n stands for n slots, so n - 1 more points are taken from
            // the iterator and left empty. Example: colspan 3 skips the next two points.
            if (before != null && before.getAttributes().isDefined(HTML.Attribute.COLSPAN)) {
                int colSpan = Integer.parseInt((String) before.getAttributes().getAttribute(HTML.Attribute.COLSPAN));
                for (int i = 0; i < colSpan - 1; i++) {
                    itr.next();
                }
            }

            if (before == null) {
                insert = createCell(trElement);
            } else {
                MutableAttributeSet beforeAttributes = AttributeSets.copyOf(before.getAttributes());
                beforeAttributes.removeAttribute(HTML.Attribute.ROWSPAN);
                beforeAttributes = AttributeSets.copyOf(beforeAttributes);

                final MutableAttributeSet insertCellInto = beforeAttributes;
                final Element tableRow = trElement;

                insertCellInto.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
                insertCellInto.removeAttribute(HTML.Attribute.ID);
                insertCellInto.removeAttribute("headers");

                insert = createElement(tableRow, insertCellInto, (EditDocument) tableRow.getDocument());
            }

            put(insert, p.x, p.y);
        }
    }

    @Override
    public final Object[][] createGrid(int rowSize) {
        return new Element[rowSize][];
    }

    @Override
    public final Object[] createRow(int columnSize) {
        return new Element[columnSize];
    }
}
