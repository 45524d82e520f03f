/*
 * Draws a horizontal rule from values cached by setPropertiesFromAttributes, which reads the style
 * sheet's view attributes and the element's own HR attributes. That happens when the view is
 * built, and again when a change covers the whole element. paint places the line using those
 * values. The height is the rule size plus fixed spacing and vertical margins. The preferred width
 * is only 1, but with resize weight 1 the rule stretches across the line, and the forced break
 * keeps it alone on that line.
 */
package app.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * View of an HR: an etched line (solid black with noshade) across the line it sits on, of the CSS
 * width and aligned by the CSS alignment; it always breaks the line.
 */
public final class HorizontalRuleView extends View {
    private static final int SPACE_ABOVE = 3;
    private static final int SPACE_BELOW = 3;

    /**
     * View attributes from the style sheet; getAttributes returns these, so they supply the
     * alignment, width and margins.
     */
    private AttributeSet attr;
    private int alignment;
    private boolean noshade;
    private int size;
    private CssLength width;
    private float topMargin;
    private float bottomMargin;
    private float leftMargin;
    private float rightMargin;

    public HorizontalRuleView(final Element elem) {
        super(elem);
        setPropertiesFromAttributes();
    }

    private void setPropertiesFromAttributes() {
        attr = ((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this);
        final AttributeSet own = getElement().getAttributes();
        // With no alignment set the rule is centred.
        alignment = attr.getAttribute(StyleConstants.Alignment) != null
                ? StyleConstants.getAlignment(attr) : StyleConstants.ALIGN_CENTER;
        noshade = own.getAttribute(HTML.Attribute.NOSHADE) != null;
        final CssLength sizeValue = CssLength.parse(own.getAttribute(HTML.Attribute.SIZE));
        // The rule is never thinner than 2: with no SIZE attribute this is max(2, 1) = 2, and a
        // SIZE of 5 gives 5.
        size = Math.max(2, sizeValue == null ? 1 : (int) sizeValue.getValue(0));
        width = CssLength.parse(attr.getAttribute(CSS.Attribute.WIDTH));
        topMargin = length(CSS.Attribute.MARGIN_TOP);
        bottomMargin = length(CSS.Attribute.MARGIN_BOTTOM);
        leftMargin = length(CSS.Attribute.MARGIN_LEFT);
        rightMargin = length(CSS.Attribute.MARGIN_RIGHT);
    }

    private float length(final CSS.Attribute key) {
        final CssLength value = CssLength.parse(attr.getAttribute(key));
        // A missing or percentage margin counts as 0, so only fixed lengths move the rule.
        return value == null || value.isPercentage() ? 0 : value.getValue(0);
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        final Rectangle alloc = a.getBounds();
        final int y = alloc.y + SPACE_ABOVE + (int) topMargin;
        // The line width is the allocation minus both margins; for example, 400 minus 10 and 10
        // gives 380, and that value is also the base passed to the CSS width.
        int w = alloc.width - (int) (leftMargin + rightMargin);
        if (width != null) {
            w = (int) width.getValue(w);
        }
        final int x;
        if (alignment == StyleConstants.ALIGN_CENTER) {
            // Centring uses the whole allocation and ignores margins: with x 0, width 400 and w
            // 200, the line starts at 100.
            x = alloc.x + alloc.width / 2 - w / 2;
        } else if (alignment == StyleConstants.ALIGN_RIGHT) {
            x = alloc.x + alloc.width - w - (int) rightMargin;
        } else {
            x = alloc.x + (int) leftMargin;
        }
        if (noshade) {
            g.setColor(Color.black);
            g.fillRect(x, y, w, size);
        } else {
            final Color bg = getContainer() == null ? null : getContainer().getBackground();
            // For the etched look, the bottom and right edges are light and the top and left edges
            // dark. On a white or unknown background the light edge is light gray, so it still
            // shows.
            g.setColor(bg == null || bg.equals(Color.white) ? Color.lightGray : Color.white);
            g.drawLine(x + w - 1, y, x + w - 1, y + size - 1);
            g.drawLine(x, y + size - 1, x + w - 1, y + size - 1);
            g.setColor(Color.darkGray);
            g.drawLine(x, y, x + w - 1, y);
            g.drawLine(x, y, x, y + size - 1);
        }
    }

    @Override
    public float getPreferredSpan(final int axis) {
        // The height with size 2 and no margins is 2 + 3 + 3 = 8.
        return axis == X_AXIS ? 1 : size + SPACE_ABOVE + SPACE_BELOW + topMargin + bottomMargin;
    }

    @Override
    public int getResizeWeight(final int axis) {
        return axis == X_AXIS ? 1 : 0;
    }

    @Override
    public int getBreakWeight(final int axis, final float pos, final float len) {
        // A forced break on the X axis always ends the line at the rule.
        return axis == X_AXIS ? ForcedBreakWeight : BadBreakWeight;
    }

    @Override
    public View breakView(final int axis, final int offset, final float pos, final float len) {
        return null;
    }

    @Override
    public Shape modelToView(final int pos, final Shape a, final Position.Bias b) {
        final Rectangle r = a.getBounds();
        // The end offset maps to the right edge and any other offset to the left edge, as a
        // zero-width rectangle.
        if (pos == getEndOffset()) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    @Override
    public int viewToModel(final float x, final float y, final Shape a, final Position.Bias[] bias) {
        final Rectangle r = a.getBounds();
        // A point in the left half maps to the start offset, and a point in the right half maps to
        // the end offset.
        if (x < r.x + r.width / 2f) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }

    @Override
    public AttributeSet getAttributes() {
        return attr;
    }

    @Override
    public void changedUpdate(final DocumentEvent changes, final Shape a, final ViewFactory f) {
        super.changedUpdate(changes, a, f);
        // Cached values are reloaded only when the change spans the whole element.
        if (changes.getOffset() <= getStartOffset() && changes.getOffset() + changes.getLength() >= getEndOffset()) {
            setPropertiesFromAttributes();
        }
    }
}
