package app.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;

/**
 * HTML block view that also paints the CSS background (which the editor's box painter leaves out)
 * and the annotations registered for its tag, and checks the load timeout while it lays out and
 * paints.
 */
public class BlockView extends javax.swing.text.html.BlockView implements AnnotatableView, AllocationProvider {
    private final LoadMonitor loadMonitor;
    private BackgroundPainter background;
    private AnnotationSet annotations;

    public BlockView(final Element elem, final int axis, final LoadMonitor loadMonitor) {
        super(elem, axis);
        this.loadMonitor = loadMonitor;
    }

    @Override
    public void setViewAnnotationManager(final AnnotationSet annotations) {
        this.annotations = annotations;
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // One painter is made on first use and reused, and each attribute update refreshes it.
        if (background == null) {
            background = new BackgroundPainter(this);
        }
        background.updateFromAttributes();
        if (annotations != null) {
            annotations.updateProperties(this);
        }
    }

    @Override
    protected void layout(final int width, final int height) {
        // Checked before the layout work, so a load that ran past its time stops here.
        loadMonitor.checkTimeout();
        super.layout(width, height);
    }

    @Override
    public void paint(final Graphics g, final Shape allocation) {
        loadMonitor.checkTimeout();
        // Background first, then the content, then annotations on top.
        if (background != null) {
            background.paint(g, allocation);
        }
        super.paint(g, allocation);
        if (annotations != null) {
            annotations.paint(g, allocation);
        }
    }

    @Override
    public String getToolTipText(final float x, final float y, final Shape allocation) {
        // An annotation's tooltip takes precedence over the view's own.
        final String text = annotations == null ? null : annotations.getToolTipText(x, y, allocation.getBounds());
        return text != null ? text : super.getToolTipText(x, y, allocation);
    }

    /** The allocation less the CSS margins, borders and padding. */
    @Override
    public Rectangle getInsideAllocation(final Shape outsideAlloc) {
        final Rectangle inside = super.getInsideAllocation(outsideAlloc);
        // Returns a copy, so a caller that changes the rectangle leaves the superclass's alone.
        return inside == null ? null : new Rectangle(inside);
    }
}
