/*
 * Static helpers that rewrite table span and width attributes through a DocumentModifier.
 * setSpanAttribute writes or strips one span attribute, and mergeRowspans drops ROWSPAN from grid
 * rows whose cells all share one rowspan. updateColumnWidths gives each cell of a table with a set
 * width an even percentage share from distributePercentages, and columnIndexOf locates a cell's
 * grid column from the colspans before it.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Operations relating to getting and setting span attributes.
 */
final class TableSpanOps
{
    /**
     * Only a span above 1 is written, so 3 becomes the string "3". A span of 1 or less passes an
     * empty attribute set and asks for the attribute's removal, since a span of 1 is the HTML
     * default.
     */
    public static void setSpanAttribute(final DocumentModifier doc, final Element element, final Object attribute, final int transitionalSpan)
    {
        final MutableAttributeSet newAtts = new HtmlAttributeSet();

        final Set<Object> removableSpans;
        if (transitionalSpan > 1)
        {
            newAtts.addAttribute(attribute, String.valueOf(transitionalSpan));
            removableSpans = Collections.emptySet();
        }
        else
        {
            removableSpans = Collections.singleton(attribute);
        }

        doc.setElementAttributes(element, newAtts, removableSpans);
    }

    public static void mergeRowspans(final EditDocument doc, final DocumentModifier modifier, final Collection<int[]> selectedRange)
    {
        final Element table;
        // The table is found from the character element at the first array entry of the first
        // range. The collection must not be empty, because iterator().next() then throws
        // NoSuchElementException.
        if ((table = ElementUtils.findTableElement(doc.getCharacterElement(selectedRange.iterator().next()[0]))) != null)
        {
            final TableGrid tableModel = new TableGrid(table);
            Element rowCells[];
            for (int j = 0; j < tableModel.getDisplayRows(); j++)
            {
                rowCells = TableCellOps.getRowElements(tableModel, j);
                // Zero means no rowspan has been seen yet in this grid row. A row holding only
                // null slots stays uniform and nothing is removed from it.
                int sharedRowspan = 0;
                boolean rowspansAreUniform = true;

                for (final Element rowCell : rowCells)
                {
                    if (rowCell != null)
                    {
                        final int rowspan = SpanAttributes.getIntAttribute(rowCell, HTML.Attribute.ROWSPAN);
                        if (rowspan == 0)
                        {
                            rowspansAreUniform = false;
                            break;
                        }
                        else if (sharedRowspan == 0)
                        {
                            sharedRowspan = rowspan;
                        }
                        else if (sharedRowspan != rowspan)
                        {
                            rowspansAreUniform = false;
                            break;
                        }
                    }
                }

                // With rowspans 2, 2, 2 every cell loses the attribute, while 2 and 3 together, or
                // any 0, leave the row untouched.
                if (rowspansAreUniform)
                {
                    for (final Element rowCell : rowCells)
                    {
                        if (rowCell != null)
                        {
                            // Each call passes an empty attribute set, so ROWSPAN is the only
                            // thing that changes.
                            modifier.setElementAttributes(rowCell, new HtmlAttributeSet(), Collections.singleton(HTML.Attribute.ROWSPAN));
                        }
                    }
                }
            }
        }
    }

    public static void updateColumnWidths(final DocumentModifier doc, final JTextPane pane)
    {
        final HTMLDocument document = (HTMLDocument) pane.getDocument();
        Element selectedElement = document.getCharacterElement(pane.getCaretPosition());
        // Climbs until the parent is a table, so selectedElement ends as a direct child of the
        // table. Reaching the root leaves a null parent, and then nothing is done.
        while (selectedElement.getParentElement() != null && !"table".equalsIgnoreCase(selectedElement.getParentElement().getName()))
            selectedElement = selectedElement.getParentElement();

        if (selectedElement.getParentElement() != null)
        {
            final Element table = selectedElement.getParentElement();
            // we are only interested in updating tables that have their
            // widths set as such, by the HTML attribute or by CSS
            if (table.getAttributes().getAttribute(HTML.Attribute.WIDTH) != null
                    || table.getAttributes().getAttribute(CSS.Attribute.WIDTH) != null)
            {
                Element row, cell;
                int elements = 0, elementsInRow;
                final int rowCount = table.getElementCount();

                for (int i = 0; i < rowCount; i++)
                {
                    row = table.getElement(i);
                    elementsInRow = row.getElementCount();
                    // A row's column count comes from its last child only, as its grid column plus
                    // its colspan: column 2 with colspan 2 gives 4. The widest row sets the total.
                    cell = row.getElement(elementsInRow - 1);
                    if (TableGrid.isGridCell(cell))
                    {
                        elementsInRow = columnIndexOf(row, cell) + SpanAttributes.getIntAttribute(cell, HTML.Attribute.COLSPAN);
                        if (elementsInRow > elements) {
                            elements = elementsInRow;
                        }
                    }
                }

                final int[] widths = distributePercentages(elements);

                for (int i = 0; i < rowCount; i++)
                {
                    row = table.getElement(i);
                    // relColumn tracks the grid column as colspans are used up, so a cell spanning
                    // two of four 25% columns is set to 50%.
                    int relColumn = 0;
                    elementsInRow = row.getElementCount();
                    for (int j = 0; j < elementsInRow; j++)
                    {
                        cell = row.getElement(j);
                        if (TableGrid.isGridCell(cell))
                        {
                            int width = 0;
                            final int colspan = SpanAttributes.getIntAttribute(cell, HTML.Attribute.COLSPAN);
                            for (int k = 0; k < colspan; k++)
                            {
                                width += widths[relColumn];
                                relColumn++;
                            }
                            TableCellOps.setWidth(doc, cell, width + "%");
                        }
                    }
                }
            }
        }
    }

    public static int[] distributePercentages(final int parts)
    {
        // Every column starts at the share rounded down. For parts = 3 that is 33 each, and the
        // leftover 1 goes to the first column, giving 34/33/33; 6 parts give 17/17/17/17/16/16.
        // The total is always 100, and a parts value of 0 yields an empty array.
        final int percent = parts == 0 ? 0 : 100 / parts;
        final int[] widths = new int[parts];
        for (int i = 0; i < parts; i++)
        {
            widths[i] = percent;
        }
        int column = 0;
        // hand out the rounding remainder one percent at a time
        for (int remainder = 100 - percent * parts; remainder > 0 && column < parts; remainder--)
        {
            widths[column]++;
            column++;
        }
        return widths;
    }

    /**
     * Sums the colspans of grid cells before the given cell in its row, so cells with colspans 2
     * and 1 before it put it at column 3. A cell that is not in the row yields the sum over all
     * grid cells.
     */
    public static int columnIndexOf(final Element row, final Element cell)
    {
        int value = 0;
        Element element;
        for (int i = 0; i < row.getElementCount(); i++)
        {
            element = row.getElement(i);
            if (!element.equals(cell))
            {
                if (TableGrid.isGridCell(element))
                {
                    value += SpanAttributes.getIntAttribute(element, HTML.Attribute.COLSPAN);
                }
            }
            else
            {
                break;
            }
        }
        return value;
    }
}
