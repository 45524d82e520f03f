/*
 * Front door for table editing in the HTML editor. It builds the HTML for a new table from dialog
 * settings and broadcasts it, reads and writes a table's caption and attributes, and answers
 * questions about the current selection. Most other requests pass straight to TableRowOps,
 * TableSpanOps, TableCellOps, TableSelectionOps, SpanAttributes and CellMerger. Nearly all methods
 * are static, and the TableEditor held by an instance is used only by performEdit.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Container;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class TableUtils
{
    private static final Log log = LogFactory.getLog(TableUtils.class);

    /**
     * Used only by performEdit, which hands it split-cell requests.
     */
    private final TableEditor handler;

    // Creation Ops

    public TableUtils(final TableEditor handler)
    {
        this.handler = handler;
    }

    public static void insertTable(final EditorContext context, final EditorPane editorPane, final Map<Object, Object> settings)
    {
        // The counts are read with toString and then parseInt, so a missing key throws
        // NullPointerException and a non-numeric value throws NumberFormatException. A zero count
        // inserts nothing.
        final int rowcount = Integer.parseInt(settings.get("rowcount").toString());
        final int colcount = Integer.parseInt(settings.get("colcount").toString());

        if (colcount == 0 || rowcount == 0)
        {
            return;
        }

        // These keys are removed because every entry still in the map is written out as a table
        // attribute by appendTableOpenTag.
        settings.remove("rowcount");
        settings.remove("colcount");

        final int width = Integer.parseInt(settings.get("width").toString());
        final int widthtype = Integer.parseInt(settings.get("widthtype").toString());
        settings.remove("width");
        settings.remove("widthtype");

        // widthtype 2 writes a percentage, so 80 becomes "80%", and any other nonzero type writes
        // the bare number. A width of -1 or a type of 0 leaves no width attribute.
        if (width != -1 && widthtype != 0)
        {
            if (widthtype == 2)
            {
                settings.put("width", Integer.toString(width) + '%');
            }
            else
            {
                settings.put("width", Integer.toString(width));
            }
        }

        // Only a table with a width gets per-cell widths; with colcount 3, each row's cells get
        // 34%, 33% and 33%.
        final boolean tableWidthSpecified = (width != -1 && widthtype != 0);

        // Assess the widths of the columns
        final int[] columnPercents = TableSpanOps.distributePercentages(colcount);

        //Create the table in HTML
        final StringBuffer tableHtmlBuffer = new StringBuffer();
        appendTableOpenTag(tableHtmlBuffer, settings);
        appendRows(tableHtmlBuffer, rowcount, colcount, columnPercents, tableWidthSpecified);
        tableHtmlBuffer.append("</table>");

        // The HTML is passed through UrlResolver.resolve with the context's base URL before it is
        // broadcast in a TextEvent for the editor pane.
        context.eventBroadcaster.broadcastEvent(new TextEvent(editorPane, 82, UrlResolver.resolve(tableHtmlBuffer.toString(), context.getBaseUrl()), 2));
    }

    /**
     * Helper method for insertTable: fills the table with the required number of rows and columns
     *
     * @param tableHTML the HTML that will represent the table
     * @param NumRows   the number of rows in the table
     * @param NumCols   the number of columns in the table
     */
    private static void appendRows(final StringBuffer tableHTML, final int NumRows, final int NumCols, final int[] columnWidths, final boolean isWidthSet)
    {
        int cellWidth;
        for (int i = 1; i <= NumRows; i++)
        {
            tableHTML.append("<tr>");
            for (int j = 0; j < NumCols; j++)
            {
                if (isWidthSet)
                {
                    // columnWidths must hold at least NumCols entries here. The width is written
                    // unquoted, as in <td width=34%>.
                    cellWidth = columnWidths[j];
                    tableHTML.append("<td width=");
                    tableHTML.append(cellWidth);
                    tableHTML.append("%></td>");
                }
                else
                {
                    tableHTML.append("<td></td>");
                }
            }
            tableHTML.append("</tr>");
        }
    }

    /**
     * insertTable helper
     */
    private static void appendTableOpenTag(final StringBuffer sb, final Map<Object, Object> attsFromInsDialog)
    {
        sb.append("<table ");

        // Keys and values are cast to String, so any other type throws ClassCastException.
        // Attributes appear in the map's iteration order, each followed by a space.
        for (final Object key1 : attsFromInsDialog.keySet())
        {
            final String key = (String) key1;
            final String value = (String) attsFromInsDialog.get(key);
            sb.append(key).append("=\"").append(value).append("\" ");
        }
        sb.append('>');
    }

    // Table Utilities Ops

    public static boolean areAllElementsMatched(final Collection<Element> elements)
    {
        // True for an empty collection, and false as soon as one element is not a cell.
        boolean rc = true;
        Element e;
        for (final Element element : elements)
        {
            e = element;
            if (!ElementUtils.isCellElement(e))
            {
                rc = false;
                break;
            }
        }
        return rc;
    }

    public static boolean isTableSelection(final EditorPane htmlPane)
    {
        final CaretExtended caret = htmlPane.getEditorCaret();
        final List<Element> elements = caret.getSelectedElements();
        // With a selection, empty elements are ignored and every other element must lie inside a
        // cell. With no selection, or no element list, the caret position decides.
        if (elements != null && caret.hasSelection())
        {               // Multiple Elements Selected
            Element e;
            for (final Element element : elements)
            {
                e = element;
                if (ElementUtils.isEmptyElement(e))
                {
                    continue; // Empty elements are skipped
                }
                if (ElementUtils.getCellAncestor(e) == null)
                {  // One is not in a cell
                    return false;
                }
            }
            return true;
        }

        return isInTableAt(htmlPane.getEditorDocument(), htmlPane.getCaretPosition());
    }

    public static boolean isInTableAt(final HTMLDocument htmlDoc, final int offset)
    {
        // The offset counts as inside a table when the paragraph element there has a cell
        // ancestor.
        final Element elem = htmlDoc.getParagraphElement(offset);

        if (ElementUtils.getCellAncestor(elem) != null)
        {
            return true;
        }

        return false;
    }

    public static void applyElementAttributes(final Element element, final Map<Object, Object> attributes, final DocumentModifier modifier)
    {
        TableCellOps.applyAttributes(element, attributes, modifier);
    }

    public static Element findTableAncestor(Element element)
    {
        // Returns the element itself when it is a table, and null when no ancestor is one.
        while (element != null && ElementUtils.getTag(element) != HTML.Tag.TABLE)
        {
            element = element.getParentElement();
        }
        return element;
    }

    /**
     * Returns the caption text and the attributes of the current table.
     */
    public static Map<Object, Object> getTableProperties(final EditorPane htmlPane, final HTMLDocument htmlDoc)
    {
        final Map<Object, Object> hReturn = new HashMap<>(20);
        final Element table;

        // With no table found, an empty map is returned.
        if ((table = getTableElement(htmlPane, htmlDoc)) == null)
        {
            log.debug("Unable to get table properties, no table found");
            return hReturn;
        }

        // Get caption text
        Element firstTableChild;
        if ((firstTableChild = findCaptionElement(table)) != null)
        {
            try
            {
                final String captionText = AttributeCopier.getCaptionText(htmlDoc, firstTableChild);
                // The caption text is stored under the HTML.Tag.CAPTION key. A failure to read it
                // is logged, and the attributes are still collected.
                hReturn.put(HTML.Tag.CAPTION, captionText);
            }
            catch (final Exception e)
            {
                log.error("Unable to load caption text", e);
            }
        }

        // Get styles
        final AttributeSet as = table.getAttributes();
        Object attributeName;
        for (final Enumeration<?> atts = as.getAttributeNames(); atts.hasMoreElements();)
        {
            attributeName = atts.nextElement();
            // NameAttribute only carries the element's tag name, so it is skipped; every other
            // attribute is copied under its own key.
            if (attributeName != StyleConstants.NameAttribute)
            {
                hReturn.put(attributeName, as.getAttribute(attributeName));
            }
        }

        return hReturn;
    }

    public static void removeRange(final DocumentModifier modifier, final EditorPane editorPane, final int pointA, final int pointB)
    {
        // Passes both offsets to TableSelectionOps.insertColumn.
        TableSelectionOps.insertColumn(modifier, editorPane, pointA, pointB);
    }

    public static boolean isFullRowSelection(final Collection<Element> cellElements)
    {
        return TableRowOps.isWholeRowsSelected(cellElements);
    }

    /**
     * Sets the caption and the attributes of the current table.
     *
     * @param htmlPane The HTML Pane.
     * @param htmlDoc  The HTML Document.
     */
    public static void setTableProperties(final EditorPane htmlPane, final EditDocument htmlDoc, final Map<Object, Object> hNewSettings, final DocumentModifier modifier)
    {
        log.trace("enter setTableProp(JTextPane htmlPane, HTMLDocument htmlDoc, Hashtable hNewSettings)");

        // Get the table
        Element table = getTableElement(htmlPane, htmlDoc);
        if (table == null)
        {
            log.debug("Unable to set table properties, no table found");
            return;
        }

        // Delete the current caption if it exists
        final Element captionElement = findCaptionElement(table);
        try
        {
            // Tracking is paused while the caption is replaced and resumed in the finally block,
            // so it resumes even if removal or insertion fails.
            modifier.pauseTracking();
            if (captionElement != null)
                modifier.remove(captionElement);

            // Create the caption
            if (hNewSettings.containsKey(HTML.Tag.CAPTION))
            {
                // The caption value's toString is wrapped in caption tags unchanged and inserted
                // at the table's start offset.
                final String captionHTML = new StringBuilder("<caption>").append(hNewSettings.get(HTML.Tag.CAPTION).toString()).append("</caption>").toString();
                modifier.insertHtml(table.getStartOffset(), captionHTML, HTML.Tag.CAPTION, table);
            }
        }
        catch (final BadLocationException e)
        {
            log.error("Unable to replace caption", e);
        }
        finally
        {
            modifier.resumeTracking();
        }
        // Removing the caption can rebuild the table element, so it is looked up again.
        table = getTableElement(htmlPane, htmlDoc);

        if (table == null)
        {
            log.debug("Unable to set table properties, no table found");
            return;
        }

        // Apply other settings
        SpanAttributes.applyAttributes(table, hNewSettings, modifier);
        htmlPane.repaint();

        // Fix the caret
        final EditorPane editorPane = htmlPane;
        final int caretPosition = htmlPane.getCaretPosition();
        Element tableCaption;
        // If the caret now falls inside the caption, from its start up to the last offset before
        // its end, it is moved to the caption's end offset.
        if (ElementUtils.getTag(tableCaption = table.getElement(0)) == HTML.Tag.CAPTION &&
                caretPosition >= tableCaption.getStartOffset() && caretPosition <= tableCaption.getEndOffset() - 1)
        {
            editorPane.setCaretPosition(tableCaption.getEndOffset());
        }
    }

    public static void updateTableStyle(final JTextPane htmlPane, final HTMLDocument doc, final DocumentModifier modifier)
    {
        TableCellOps.deleteCells(htmlPane, doc, modifier);
    }

    public static void applyToSelectedCells(final DocumentModifier modifier, final Collection<Element> cellElements, final Container parentObject)
    {
        TableSelectionOps.deleteCells(modifier, cellElements, parentObject);
    }

    /**
     * If present, returns the caption element for a given table element. It is
     * expected that the caption is the first child of the table element.
     */
    private static Element findCaptionElement(final Element table)
    {
        Element firstTableChild;
        // Only the first child is examined, so a caption in any other position is not found.
        if (ElementUtils.getTag(firstTableChild = table.getElement(0)) == HTML.Tag.CAPTION)
        {
            return firstTableChild;
        }

        return null;
    }

    /**
     * Gets the table element advised by the current selection or caret position.
     *
     * @return Element The table element
     */
    public static Element getTableElement(final EditorPane htmlPane, final HTMLDocument htmlDoc)
    {
        Element startElement;

        // Get the 1st element
        final CaretExtended caret = htmlPane.getEditorCaret();
        final List<Element> elements = caret.getSelectedElements();
        // Exactly one selected element is used as the starting point. None or several fall back to
        // the character element at the caret.
        if (elements != null && elements.size() == 1)
        {
            startElement = elements.get(0);
        }

        // else deal with caret position
        else
        {
            // Otherwise start from the element at the current caret position
            startElement = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
        }
        return ElementUtils.findAncestor(HTML.Tag.TABLE, startElement);
    }

    public static void replaceCellElement(final Collection<Element> selectedCellElements, final Element referenceElement, final Element replacementElement)
    {
        TableCellOps.collectCells(selectedCellElements, referenceElement, replacementElement);
    }

    public static boolean isSelectionRectangular(final Collection<Element> selectedCellElements)
    {
        return TableSelectionOps.isCompleteColumnSelection(selectedCellElements);
    }

    public static void insertRows(final OperationManager operationManager, final EditorPane editorPane, final EditDocument document, final int position, final int numberRows)
    {
        // A position of 1 inserts rows above the caret's row; any other value inserts copies below
        // it.
        TableRowOps.insertRow2(operationManager, editorPane, document, position, numberRows);
    }

    /**
     * Delete the selected row or partial row of the table enclosing the first
     * cell of the selection.
     */
    public static void deleteRows(final DocumentModifier table, final Collection<Element> tableCellsToDelete, final EditorPane editorPane)
    {
        TableRowOps.runRowOperation(table, tableCellsToDelete, editorPane);
    }

    public final void performEdit(final EditorPane pane, final DocumentModifier document)
    {
        this.handler.splitCell(pane, document);
    }

    public static void performOperation(final OperationManager operationManager, final DocumentModifier doc, final EditorPane editor)
    {
        CellMerger.mergeCells(operationManager, doc, editor);
    }

    public static void normalizeTable(final DocumentModifier modifier, final EditorPane htmlPane)
    {
        TableCellOps.insertCell(modifier, htmlPane);
    }

    public static int getIntAttribute(final Element element, final Object attribute)
    {
        // Delegates to SpanAttributes.getIntAttribute, the same reader used for colspan and
        // rowspan elsewhere.
        return SpanAttributes.getIntAttribute(element, attribute);
    }

    public static void removeCellsFrom(final Collection<Element> selectedCellElements, final Element parent)
    {
        TableSelectionOps.selectColumnCells(selectedCellElements, parent);
    }

    public static void removeTable(final DocumentModifier doc, final Element aSelectedElt)
    {
        // The table is found from any element inside it. A BadLocationException from the removal
        // is only logged at debug level.
        final Element tableElement = ElementUtils.findTableElement(aSelectedElt);
        try
        {
            doc.remove(tableElement);
        }
        catch (final BadLocationException e)
        {
            log.debug("Unable to remove table", e);
        }
    }
}
