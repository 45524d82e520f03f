package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.util.Collection;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Span and size attributes of table cells, under the names the table code uses. */
public final class SpanAttributes {
    private SpanAttributes() {
    }

    /** The attribute as a whole number; 1 when missing or not a number. */
    public static int getIntAttribute(final Element element, final Object attribute) {
        return HtmlAttributes.getIntAttribute(element, attribute);
    }

    /**
     * A missing or non-numeric colspan counts as 1, one column.
     */
    public static int getColumnSpan(final Element cell) {
        return getIntAttribute(cell, HTML.Attribute.COLSPAN);
    }

    /**
     * A missing or non-numeric rowspan counts as 1, one row.
     */
    public static int getRowSpan(final Element cell) {
        return getIntAttribute(cell, HTML.Attribute.ROWSPAN);
    }

    public static Element getTableOf(final Element element) {
        return TableUtils.findTableAncestor(element);
    }

    public static boolean isAllRowsSelected(final Collection<Element> cells) {
        return TableRowOps.isWholeRowsSelected(cells);
    }

    public static void applyAttributes(final Element element, final Map<Object, Object> attributes, final DocumentModifier modifier) {
        TableCellOps.applyAttributes(element, attributes, modifier);
    }
}
