package app.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

/**
 * HTML paragraph view that also paints the CSS background (which the editor's box painter leaves
 * out) and the annotations registered for its tag.
 */
public class ParagraphView extends javax.swing.text.html.ParagraphView implements AnnotatableView, AllocationProvider {
    // No initialisers: the superclass constructor already calls setPropertiesFromAttributes.
    private BackgroundPainter background;
    /**
     * Null until set; every use checks for null.
     */
    private AnnotationSet annotations;

    public ParagraphView(final Element elem) {
        super(elem);
    }

    @Override
    public void setViewAnnotationManager(final AnnotationSet annotations) {
        this.annotations = annotations;
    }

    @Override
    protected void setPropertiesFromAttributes() {
        // Runs from the superclass constructor too, before this class's fields are set.
        super.setPropertiesFromAttributes();
        // Without a text-align, right-to-left text (dir="rtl" here or on an enclosing element)
        // starts from the right edge.
        if (getAttributes() != null && getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN) == null
                && TextDirection.isRightToLeft(getElement())) {
            // An explicit text-align always wins over the direction.
            setJustification(StyleConstants.ALIGN_RIGHT);
        }
        // Created here rather than in the constructor, because this method runs first.
        if (background == null) {
            background = new BackgroundPainter(this);
        }
        background.updateFromAttributes();
        if (annotations != null) {
            annotations.updateProperties(this);
        }
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        // Background first, so the text paints over it, and annotations after, on top.
        if (background != null && a != null) {
            background.paint(g, a);
        }
        super.paint(g, a);
        if (annotations != null) {
            annotations.paint(g, a);
        }
    }

    @Override
    public String getToolTipText(final float x, final float y, final Shape allocation) {
        final String text = annotations == null ? null : annotations.getToolTipText(x, y, allocation.getBounds());
        // An annotation's tooltip takes precedence over the superclass's.
        return text != null ? text : super.getToolTipText(x, y, allocation);
    }

    /** The allocation less the CSS margins, borders and padding. */
    @Override
    public Rectangle getInsideAllocation(final Shape outsideAlloc) {
        final Rectangle inside = super.getInsideAllocation(outsideAlloc);
        // The superclass hands back one rectangle it reuses, so callers get a copy they may keep
        // or change.
        return inside == null ? null : new Rectangle(inside);
    }
}
