package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Sizes a table's cells from their measured content. A pixel-width table gets pixel column widths,
 * an all-percentage table gets percentages redistributed, and anything else has its cell widths
 * removed.
 */
public class TableAutofit {
    private static final Log LOG = LogFactory.getLog(TableAutofit.class);
    /**
     * Passed with every width write, so the HTML and the CSS width attribute are handled together.
     * An empty attribute set with this list is how widths are cleared.
     */
    private static final Vector<Object> widthAttributes;

    private final Element table;
    private final View rootView;
    private final EditorKit editorKit;
    private final DocumentModifier modifier;

    /**
     * Perform autofit on a table.
     *
     * @param t the editor pane whose caret is inside the table to autofit
     * @param modifier used to apply attributes to the document
     */
    public static void autofitTable(EditorPane t, final DocumentModifier modifier) {
        final Element insertionCell = t.getEditorDocument().getParagraphElement(t.getCaretPosition());
        final Element table = ElementUtils.findAncestor(HTML.Tag.TABLE, insertionCell);
        if (table == null) {
            LOG.error("Table Autofit called while not in a table");
            return;
        }

        // All attribute writes go into one transaction. The finally block ends it even when sizing
        // throws. The early return above happens before the transaction starts, so it needs no end
        // call.
        modifier.startElementPropertiesTransaction();

        try {
            final TableAutofit tableAutofit = new TableAutofit(table, t.getEditorKit(), t, modifier);

            // The check order matters. A pixel table width wins even when every cell is a
            // percentage, and MIXED covers tables with a percentage width or no width where some
            // cell is not a percentage.
            Mode mode;
            if (isTablePixels(table)) {
                mode = Mode.PIXELS;
            } else if (isAllCellsPercentages(tableAutofit)) {
                mode = Mode.PERCENTAGE;
            } else {
                mode = Mode.MIXED;
            }

            switch (mode) {
                case PERCENTAGE:
                    tableAutofit.distributePercentWidths();
                    break;
                case MIXED:
                    tableAutofit.clearCellWidths();
                    break;
                // Only the pixel path writes a width onto the table itself.
                default:
                    int tableWidth;
                    String widthVal = getWidthValue(tableAutofit.table);
                    if (widthVal == null) {
                        // With no table width the target is 0, so the growth rounds are skipped
                        // and the table gets its minimum width.
                        tableWidth = 0;
                    } else {
                        tableWidth = parseWidth(widthVal);
                    }

                    List<ColumnGroup> columns = tableAutofit.buildColumnGroups();

                    // First, calculate the minimum size that we can make the table.
                    int estimatedTableWidth = 0;
                    // Every column starts at its minimum width, and that width is written to its
                    // single-column cells. grow and increaseWidth throw until this has happened.
                    for (ColumnGroup column : columns) {
                        estimatedTableWidth += column.minWidth;
                        column.restorePixelWidth();
                    }

                    // Make room for the minimum widths of spanning cells, then grow the columns
                    // if the table is wider than that minimum.

                    estimatedTableWidth = tableAutofit.distributeMinimumWidths(columns, estimatedTableWidth);
                    if (estimatedTableWidth < tableWidth) {
                        int pointsLeft = tableWidth - estimatedTableWidth;

                        while (pointsLeft > 0) {
                            int startPoints = pointsLeft;
                            // Distribute the free space to each column.  Remember the column width, so we can tell how many
                            // points are left when we have finished our rounds.

                            // Make sure we don't get stuck in an infinite loop!
                            // if there aren't enough points to divide to each column
                            int increment = pointsLeft / columns.size();

                            // The increment is floored. Seven points over 3 columns gives 2 each,
                            // and 2 points over 3 columns gives 0, raised to 1 so progress is
                            // still made.
                            if (increment == 0) {
                                increment = 1;
                            }

                            for (ColumnGroup column : columns) {
                                int grown = column.grow(increment);
                                estimatedTableWidth += grown;
                                pointsLeft -= grown;
                                if (pointsLeft <= 0) {
                                    break;
                                }
                            }

                            // No column grew in this round because all are at their preferred
                            // width. Without this check the loop would never end.
                            if (startPoints == pointsLeft) {
                                break;
                            }
                        }

                        // The algorithm should have found it's size.  If we still have space left, then
                        // we should perform a last-ditch attempt to distribute the minimum widths of
                        // spanning cells.
                        if (estimatedTableWidth < tableWidth) {
                            estimatedTableWidth = tableAutofit.distributeMinimumWidths(columns, estimatedTableWidth);
                            if (estimatedTableWidth < tableWidth) {
                                // Extra space goes only to the widest columns, and all columns
                                // tied at the maximum grow together.
                                int largestColumnWidth = 0;
                                List<ColumnGroup> largestColumns = new ArrayList<ColumnGroup>();
                                for (ColumnGroup column : columns) {
                                    if (column.width > largestColumnWidth) {
                                        largestColumnWidth = column.width;
                                        // found a new max, start fresh
                                        largestColumns.clear();
                                        largestColumns.add(column);
                                    } else if (column.width == largestColumnWidth) {
                                        // add anyone who happens to be the same width to the max list
                                        largestColumns.add(column);
                                    }
                                }

                                // increase them all evenly so that they will still be the same (largest) size.
                                int augment = (tableWidth - estimatedTableWidth) / largestColumns.size();
                                // The share uses integer division. For example, 10 spare points
                                // over 3 widest columns gives 3 each with 1 left for the round-off
                                // step below.
                                for (ColumnGroup column : largestColumns) {
                                    column.increaseWidth(augment);
                                    estimatedTableWidth += augment;
                                }

                   // unite any round-off oddity
                                if(estimatedTableWidth<tableWidth){
                                  // The leftover is always smaller than the number of widest
                                  // columns, so each of the first few of them gets one extra
                                  // point.
                                  for(int i= 0,free=tableWidth-estimatedTableWidth; i<free; i++){
                                    ColumnGroup col = largestColumns.get(i%columns.size());
                                    col.increaseWidth(1);
                                  }
                                  estimatedTableWidth= tableWidth;
                                }

                                // Finally, spanning cells should be given their width attribute values as well.
                                Set<Element> processedSpanningCells = new HashSet<Element>();
                                // the index of the first column
                                int spannedColIdx = 0;
                                // Columns are visited left to right, so a spanning cell is first
                                // met in its leftmost column and spannedColIdx is its start
                                // column.
                                for (ColumnGroup col : columns) {
                                    for (Iterator<Element> iter = col.getCells(); iter.hasNext();) {
                                        Element cell = (Element) iter.next();
                                        if (processedSpanningCells.contains(cell)) {
                                            continue;
                                        }
                                        int colspan;
                                        if ((colspan = HtmlAttributes.getColspan(cell)) > 1) {
                                            processedSpanningCells.add(cell);
                                            tableAutofit.setCellWidth(cell, sumWidths(columns, spannedColIdx, colspan));
                                        }
                                    }
                                    spannedColIdx++;
                                }
                            }
                        }
                    }

                    // This can exceed the declared table width when the column minimums alone do
                    // not fit.
                    tableAutofit.setCellWidth(tableAutofit.table, estimatedTableWidth);
            }
        } finally {
            modifier.endElementPropertiesTransaction();
        }
    }



    /**
     * Checks whether every cell of the table has a percentage width.
     */
    private static boolean isAllCellsPercentages(TableAutofit t) {
        boolean isPercentageTable = true;
        for (Iterator iter = t.getColumnCells().iterator(); iter.hasNext();) {
            Element cell = (Element) iter.next();
            String width = getWidthValue(cell);

            //check if the width is either undefined or NOT a percentage
            if (!(width != null && (width.lastIndexOf('%') == width.length() - 1))) {
                isPercentageTable = false;
                break;
            }
        }
        return isPercentageTable;
    }

    /**
     * Checks whether the table has a fixed pixel width.
     */
    private static boolean isTablePixels(Element table) {
        String width = getWidthValue(table);
        // Any width without '%' counts as pixels. The px suffix was already stripped by
        // getWidthValue.
        return width != null && width.lastIndexOf('%') < 0;
    }

    private static enum Mode {
        PERCENTAGE,
        PIXELS,
        MIXED;
    }


    private TableAutofit(Element table, EditorKit editorKit, EditorPane textPane, DocumentModifier modifier) {
        this.table = table;
        this.editorKit = editorKit;
        this.modifier = modifier;
        rootView = textPane.getUI().getRootView(textPane);
    }

    /**
     * Collects the cells from the first cell of the first row to the last
     * cell of the last row of the table.
     */
    private List<Element> getColumnCells() {
        List<Element> result = new ArrayList<Element>();

        // This assumes the table has at least one row and that the first and last rows each hold a
        // cell.
        Element startTr = ElementUtils.findFirstDescendant(HTML.Tag.TR, table);
        Element finishTr = ElementUtils.findLastDescendant(HTML.Tag.TR, table);

        Element startCell = startTr.getElement(0);
        Element finishCell = finishTr.getElement(finishTr.getElementCount() - 1);

        HtmlAttributes.spanCells(result, startCell, finishCell);
        return result;
    }

    /**
     * Returns the width of the element with any pixel suffix stripped out.
     *
     * @param element an element to be sized
     * @return the width without the px suffix, or null if no width is set
     */
    private static String getWidthValue(Element element) {
        String value;
        AttributeSet atts = element.getAttributes();
        if (atts.isDefined(CSS.Attribute.WIDTH)) {
            // A CSS width takes precedence over an HTML width attribute.
            value = String.valueOf(atts.getAttribute(CSS.Attribute.WIDTH));
        } else if (atts.isDefined(HTML.Attribute.WIDTH)) {
            value = String.valueOf(atts.getAttribute(HTML.Attribute.WIDTH));
        } else {
            return null;
        }

        //handle either pixel or percentage representation
        return LengthUnits.stripSuffix(value, "px");
    }

    /**
     * Removes the width attributes from the table's cells.
     */
    private void clearCellWidths() {
        Iterator columnIter = getColumnCells().iterator();
        MapAttributeSet emptyAttributes = new MapAttributeSet();
        while (columnIter.hasNext()) {
            modifier.setElementAttributes((Element) columnIter.next(), emptyAttributes, widthAttributes);
        }
    }

    /**
     * Gives each column a percentage width in proportion to its preferred width.
     */
    private void distributePercentWidths() {
        List<ColumnGroup> columns = buildColumnGroups();

        float totalWidth = 0f;

        // Sum the preferred widths of all columns.
        for (ColumnGroup column : columns) {
            totalWidth += column.preferredWidth;
        }

        int totalPercentage = 100;
        for (ColumnGroup column : columns) {
            // Percentages are floored. Three equal columns get 33 each, with 1 left over. If all
            // preferred widths are 0, the division gives NaN, which casts to 0, so all 100 points
            // are handed out by the loop below.
            int percentage = (int) Math.floor((column.preferredWidth / totalWidth) * 100.0f);
            totalPercentage -= percentage;
            column.setPercentWidth(percentage);
        }

        // Distribute any remaining percentages to the preceding columns
        int i=0;
        // The leftover goes one point at a time from the first column round-robin, so 33/33/33
        // becomes 34/33/33.
        while(totalPercentage-- > 0) {
            ColumnGroup col = columns.get(i%columns.size());
            col.setPercentWidth(col.width +1);
            i++;
        }

        // Finally, spanning cells should be given their width attribute values as well.
        Set<Element> processedSpanningCells = new HashSet<Element>();
        // the index of the first column
        int spannedColIdx = 0;
        for (ColumnGroup col : columns) {
            for (Iterator<Element> iter = col.getCells(); iter.hasNext();) {
                Element cell = (Element) iter.next();
                if (processedSpanningCells.contains(cell)) {
                    continue;
                }
                int colspan;
                if ((colspan = HtmlAttributes.getColspan(cell)) > 1) {
                    processedSpanningCells.add(cell);
                    int cellWidth = sumWidths(columns, spannedColIdx, colspan);
                    // A spanning cell's percentage is the sum of the percentages of the columns it
                    // covers.
                    setCellWidthAttribute(cell, cellWidth+"%");
                }
            }
            spannedColIdx++;
        }
    }

    /**
     * An empty column measures 0 and would get 0% or 0 px, too narrow to see or click into. It
     * counts as wide as the average column with content: in percent it gets the even share a new
     * column has (100/n), in pixels it starts at their average minimum and grows to their average
     * preferred width.
     */
    private static void widenEmptyColumns(final List<ColumnGroup> columns) {
        int filledColumns = 0;
        float minimums = 0f;
        float preferreds = 0f;
        for (ColumnGroup column : columns) {
            if (column.preferredWidth > 0) {
                filledColumns++;
                minimums += column.minWidth;
                preferreds += column.preferredWidth;
            }
        }
        for (ColumnGroup column : columns) {
            if (column.preferredWidth == 0 && filledColumns > 0) {
                column.minWidth = Math.round(minimums / filledColumns);
                column.preferredWidth = Math.round(preferreds / filledColumns);
            }
        }
    }

    /**
     * For each spanning cell, work out if we can accommodate its minimum with
     * its spanned columns. If not, "expand" the spanned columns to the minimum
     * size.
     *
     * @return the table width after the columns have been expanded
     */
    private int distributeMinimumWidths(List<ColumnGroup> columns, int currentWidth) {
        Set<Element> processedSpanningCells = new HashSet<Element>();

        // the index of the first column
        int spannedColIdx = 0;
        for (ColumnGroup col : columns) {
            for (Iterator<Element> iter = col.getCells(); iter.hasNext();) {
                Element cell = (Element) iter.next();
                if (processedSpanningCells.contains(cell)) {
                    continue;
                }
                int colspan;
                if ((colspan = HtmlAttributes.getColspan(cell)) > 1) {
                    processedSpanningCells.add(cell);
                    int cellWidth = sumWidths(columns, spannedColIdx, colspan);
                    // Required width is the cell's content minimum less the columns it already
                    // spans. A minimum of 130 over columns of 40 and 50 needs 40 more, which is 20
                    // per column.
                    int requiredWidth = measureCell(cell).minimum - cellWidth;
                    // Column min widths have all been set, just need to check if
                    // they add up to enough for spanning column.
                    while (requiredWidth > 0) {
                        int startReq = requiredWidth;
                        // Distribute the free space to each column.
                        // if there aren't enough points to divide to each column
                        int incrementAmt = requiredWidth / colspan;
                        // The increment is at least 1 so small shortfalls still progress. The
                        // inner loop stops as soon as the need is met, leaving later columns
                        // unchanged.
                        incrementAmt = Math.max(incrementAmt, 1);
                        for (int i = 0; i < colspan; i++) {
                            int colIndex = i + spannedColIdx;
                            ColumnGroup subCol = (ColumnGroup) columns.get(colIndex);
                            subCol.increaseWidth(incrementAmt);
                            currentWidth += incrementAmt;
                            cellWidth += incrementAmt;
                            if ((requiredWidth -= incrementAmt) <= 0) {
                                break;
                            }
                        }
                        // No progress was made this round, so stop rather than loop forever.
                        if (startReq == requiredWidth) {
                            break;
                        }
                    }
                    setCellWidth(cell, cellWidth);
                }
            }
            spannedColIdx++;
        }

        return currentWidth;
    }

    /**
     * This assumes col + colspan does not exceed the number of columns, or get throws
     * IndexOutOfBoundsException.
     */
    private static int sumWidths(List<ColumnGroup> columns, int col, int colspan) {
        int cellWidth = 0;
        for (int i = 0; i < colspan; i++) {
            ColumnGroup column = (ColumnGroup) columns.get(col + i);
            cellWidth += column.width;
        }
        return cellWidth;
    }

    /**
     * Sets the cell width in pixels.
     */
    private void setCellWidth(Element cell, int width) {
        setCellWidthAttribute(cell, Integer.toString(width));
    }

    /**
     * Set the width of cell in pixels or percentages
     */
    private void setCellWidthAttribute(Element cell, String width) {
        MapAttributeSet attributes = new MapAttributeSet();
        // Anything not ending in '%' is treated as pixels and gets "px" appended, so pixel callers
        // pass bare numbers.
        attributes.addAttribute(CSS.Attribute.WIDTH, width.endsWith("%") ? width : width + "px");
        modifier.setElementAttributes(cell, attributes, widthAttributes);
    }

    /**
     * Builds a holding list for columns, within which is all cells for each column.
     *
     * @return the built column group list
     */
    private List<ColumnGroup> buildColumnGroups() {
        // The grid yields the same cell in every row and column it occupies. contains drops
        // repeats from row spans, while a column-spanning cell still appears in each column it
        // covers.
        LorvoriaTableModel model = new TableGrid(table);
        List<ColumnGroup> list = new ArrayList<ColumnGroup>(model.getDisplayColumns());
        for (int x = 0; x < model.getDisplayColumns(); x++) {
            List<Element> temp = new ArrayList<Element>(model.getDisplayRows());

            for (int y = 0; y < model.getDisplayRows(); y++) {
                Element cell = model.getElement(y, x);
                if (!temp.contains(cell)) {
                    temp.add(cell);
                }
            }

            list.add(new ColumnGroup(temp));
        }
        widenEmptyColumns(list);
        return list;
    }

    /**
     * Measures the minimum, preferred and maximum widths of a cell's content.
     */
    private SizeRequirements measureCell(Element cell) {
        // A fresh view is built for each measurement. Its parent is set under the pane's root view
        // before its spans are read.
        View view = editorKit.getViewFactory().create(cell);
        view.setParent(rootView);
        SizeRequirements doc = new SizeRequirements();

        for (int i = 0; i < view.getViewCount(); i++) {
            View v = view.getView(i);
            float minWidth = v.getMinimumSpan(View.X_AXIS);
            float maxWidth = v.getMaximumSpan(View.X_AXIS);
            float prefWidth = v.getPreferredSpan(View.X_AXIS);

            // The same padding estimate is added to every child view's spans. The largest of each
            // span, rounded, is returned.
            int delta = getParagraphEmMeasurement(cell);

            minWidth += delta;
            maxWidth += delta;
            prefWidth += delta;

            if (minWidth > doc.minimum) {
                doc.minimum = Math.round(minWidth);
            }
            if (maxWidth > doc.maximum) {
                doc.maximum = Math.round(maxWidth);
            }
            if (prefWidth > doc.preferred) {
                doc.preferred = Math.round(prefWidth);
            }
        }
        return doc;
    }

    /**
     * Estimate of the horizontal space taken by cellpadding, margins and padding.
     */
    private int getParagraphEmMeasurement(Element cell) {
        int result = 0;
        AttributeSet cellAttrs = cell.getAttributes();
        if (table.getAttributes().isDefined(HTML.Attribute.CELLPADDING)) {
            String cellpadding = table.getAttributes().getAttribute(HTML.Attribute.CELLPADDING).toString();
            // Cell padding counts for both sides. For example, cellpadding 4 and padding-left 2
            // add 10.
            result += parseWidth(cellpadding) *2;
        }
        if (cellAttrs.isDefined(CSS.Attribute.MARGIN_LEFT)) {
            String mLeft = cellAttrs.getAttribute(CSS.Attribute.MARGIN_LEFT).toString();
            result += parseWidth(mLeft);
        }
        if (cellAttrs.isDefined(CSS.Attribute.MARGIN_RIGHT)) {
            String mRight = cellAttrs.getAttribute(CSS.Attribute.MARGIN_RIGHT).toString();
            result += parseWidth(mRight);
        }
        if (cellAttrs.isDefined(CSS.Attribute.PADDING_LEFT)) {
            String pLeft = cellAttrs.getAttribute(CSS.Attribute.PADDING_LEFT).toString();
            result += parseWidth(pLeft);
        }
        if (cellAttrs.isDefined(CSS.Attribute.PADDING_RIGHT)) {
            String pRight = cellAttrs.getAttribute(CSS.Attribute.PADDING_RIGHT).toString();
            result += parseWidth(pRight);
        }
        return result;
    }

    /**
     * width is -1 until a pixel or percentage width is set. After that it holds pixels or percent,
     * depending on which setter ran last.
     */
    final class ColumnGroup {
        public int width = -1;
        public int minWidth;
        public int preferredWidth;

        private final List<Element> cells;
        private int maxWidth;
        private TableAutofit owner = TableAutofit.this;

        public ColumnGroup(List<Element> cells) {
            this.cells = cells;
            computeSizes();
        }

        private void computeSizes() {
            SizeRequirements doc = new SizeRequirements();

            for (Iterator<Element> iterator = cells.iterator(); iterator.hasNext();) {
                Element cell = (Element) iterator.next();

                final int colspan;
                // Spanning cells do not contribute to this column's sizes. Their widths are
                // cleared here and written later from the summed column widths.
                if ((colspan = HtmlAttributes.getColspan(cell)) > 1) {
                    // this cell does not wholly belong to this column,
                    // so only its width attributes are cleared here
                    owner.modifier.setElementAttributes(cell, new MapAttributeSet(), widthAttributes);
                } else {
                    SizeRequirements requirements = owner.measureCell(cell);

                    if (requirements.minimum > doc.minimum) {
                        doc.minimum = Math.round(requirements.minimum);
                    }

                    if (requirements.maximum > doc.maximum) {
                        doc.maximum = Math.round(requirements.maximum);
                    }

                    if (requirements.preferred > doc.preferred) {
                        doc.preferred = Math.round(requirements.preferred);
                    }
                }
            }

            minWidth = doc.minimum;
            maxWidth = doc.maximum;
            preferredWidth = doc.preferred;
        }

        public final Iterator<Element> getCells() {
            return cells.iterator();
        }

        public final void restorePixelWidth() {
            setPixelWidth(minWidth);
        }

        private void setPixelWidth(final int width) {
            for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
                final Element cell = (Element) iterator.next();
                // Only single-column cells take the column width. Spanning cells are sized
                // separately.
                if (HtmlAttributes.getColspan(cell) <= 1) {
                    owner.setCellWidth(cell, width);
                }
            }

            this.width = width;
        }

        /**
         * Set the width for the columns cells in percentage
         */
        public final void setPercentWidth(final int width) {
            for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
                final Element cell = (Element) iterator.next();
                if (HtmlAttributes.getColspan(cell) <= 1) {
                    owner.setCellWidthAttribute(cell, width+"%");
                }
            }

            this.width = width;
        }

        /**
         * Growth stops at the preferred width, and the return value is the amount actually added.
         * For example, width 50, preferred 60 and grow(15) give width 60 and return 10.
         */
        public final int grow(final int additionalWidth) {
            if (width == -1) {
                throw new IllegalStateException("Must set cell minimum widths before increasing size");
            }
            int newWidth = width + additionalWidth;
            int remainderWidth = 0;
            // Past the preferred width nothing is written and 0 is returned. At exactly the
            // preferred width the width is rewritten unchanged and 0 is returned.
            if (width > preferredWidth) {
                // We have already reached the optimal width
                return 0;
            } else {
                if (newWidth >= preferredWidth) {
                    remainderWidth = newWidth - preferredWidth;
                    newWidth = preferredWidth;
                    remainderWidth = additionalWidth - remainderWidth;
                } else {
                    remainderWidth = additionalWidth;
                }
                setPixelWidth(newWidth);
            }
            return Math.max(remainderWidth, 0);
        }

        /**
         * Unlike grow, this has no cap and can push the width past the preferred width.
         */
        public final void increaseWidth(final int additionalWidth) {
            if (width == -1) {
                throw new IllegalStateException("Must set cell minimum widths before increasing size");
            }

            setPixelWidth(width + additionalWidth);
        }

        @Override
        public final String toString() {
            return cells.size() + " cells, size [" + minWidth + ',' + preferredWidth + ',' + maxWidth + "], currently "
                    + width;
        }
    }

    /**
     * Parse a width to an int, converting floats into ints
     */
    private static int parseWidth(String widthStr) {
        int width = 0;
        try {
            // A px unit is dropped, so "5px" gives 5; any other unit does not parse, is logged and
            // counts as 0, while "12.6" rounds to 13.
            float floatWidth = Float.parseFloat(LengthUnits.stripSuffix(widthStr.trim(), "px"));
            width = Math.round(floatWidth);
        } catch (NumberFormatException e) {
            LOG.error("Invalid width value", e);
        }
        return width;
    }

    static {
        widthAttributes = new Vector<Object>(2);
        widthAttributes.add(HTML.Attribute.WIDTH);
        widthAttributes.add(CSS.Attribute.WIDTH);
    }
}
