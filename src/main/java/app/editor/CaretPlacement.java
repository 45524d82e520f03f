package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Where an element stands: its text direction and its place within a table cell.
 */
public final class CaretPlacement {
    private CaretPlacement() {
    }

    /**
     * True when the element's dir attribute, or the nearest one set on an ancestor, is rtl.
     */
    public static boolean isRightToLeft(final Element element) {
        // Element attributes resolve through the parent elements, so dir is inherited.
        final Object dir = element.getAttributes().getAttribute(HTML.Attribute.DIR);
        return dir != null && "rtl".equalsIgnoreCase(dir.toString());
    }

    /**
     * True when the element lies in a table cell and starts where that cell starts.
     */
    public static boolean isAtCellStart(final Element element) {
        // Walks up from the element itself, so the nearest TD or TH decides, and an inner cell of
        // a nested table wins over the outer one.
        for (Element e = element; e != null; e = e.getParentElement()) {
            final Object tag = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
                // Compared with the element's own start offset: an element at the cell's first
                // offset counts, even when nested inside it.
                return e.getStartOffset() == element.getStartOffset();
            }
        }
        // The root was passed with no cell on the way up.
        return false;
    }
}
