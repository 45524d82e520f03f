/*
 * Text view that draws a leading label before its text and a trailing label after it, using a
 * renderer built from the element's attributes. The text is laid out and painted within a shape
 * narrowed by both label widths, while the full bounds from the last paint serve for mouse hits
 * and caret placement at the labels. Caret movement and model-to-view mapping are adjusted so the
 * caret can stop after each label.
 */
package app.editor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

import com.lorvoria.editlive.java2.editor.EditorPane;

public class InlineIconView extends InlineTextView implements AnnotationMouseListener {
    /**
     * Holds the full area from the last paint; click and position hit tests measure against it, so
     * they are accurate only after a paint.
     */
    private final Rectangle bounds = new Rectangle();
    private int depth;
    private boolean insetEnabled;
    private final IconTextRenderer renderer;

    public InlineIconView(Element element, Object attributes) {
        super(element);
        renderer = new IconTextRenderer(this, attributes);
        renderer.enable();
        insetEnabled = true;
    }

    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        renderer.updateImages(getContainer());
    }

    /**
     * Along the x axis the label widths are added to the text width: text 50, leading 20, trailing
     * 12 give 82. Along y the tallest of text and labels wins.
     */
    public float getPreferredSpan(int axis) {
        float span;
        float f = super.getPreferredSpan(axis);
        if (depth == 0) {
            if (axis == 0) {
                span = (f + ((float) renderer.getLeadingWidth())) + ((float) renderer.getTrailingWidth());
            } else {
                span = Math.max(Math.max((float) renderer.getLeadingHeight(), (float) renderer.getTrailingHeight()), f);
            }
        } else {
            span = f;
        }
        depth++;
        depth--;
        return span;
    }

    public void paint(Graphics g, Shape a) {
        Rectangle r = ShapeUtils.toRectangle(a);
        renderer.paintLeading(getContainer(), g, r.x, r.y);
        // The trailing label is right-aligned so it ends at the view's right edge.
        int x = (r.x + r.width) - renderer.getTrailingWidth();
        renderer.paintTrailing(getContainer(), g, x, r.y);
        bounds.setBounds(r);
        super.paint(g, insetShape(a));
    }

    /**
     * Images are built with the host component of the nearest enclosing editor pane, found by
     * walking the container's ancestors; without one no images are built here.
     */
    public void setParent(View parent) {
        super.setParent(parent);
        Container c = getContainer();
        Container parentContainer;
        if (((JTextPane) c) != null) {
            parentContainer = ((JTextPane) c).getParent();
            while (parentContainer != null && !(parentContainer instanceof EditorPane)) {
                parentContainer = parentContainer.getParent();
            }
            if (parentContainer != null) {
                renderer.updateImages(((EditorPane) parentContainer).getEditorContext().hostComponent);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        // A click counts when it falls within the leading label's width from the left edge or
        // within the trailing label at the right.
        if ((((float) e.getX()) < ((float) bounds.x) + ((float) renderer.getLeadingWidth())) || isAtTrailingIcon(e.getX())) {
            renderer.dispatchClick(e);
        }
    }

    private boolean isAtTrailingIcon(float x) {
        return x > (((float) bounds.x) + ((float) bounds.width)) - ((float) renderer.getTrailingWidth());
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Narrows the shape so the text sits between the labels: x 10 and width 82 with labels 20 and
     * 12 become x 30 and width 50.
     */
    private Shape insetShape(Shape a) {
        if (!insetEnabled) {
            return a;
        }
        Rectangle Rect = ShapeUtils.toRectangle(a);
        Rect.translate(renderer.getLeadingWidth(), 0);
        Rect.setSize(Rect.width - (renderer.getLeadingWidth() + renderer.getTrailingWidth()), Rect.height);
        return Rect;
    }

    public int getNextVisualPositionFrom(int i, Position.Bias b, Shape s, int direction, Position.Bias[] biasRet) throws BadLocationException {
        int dir = direction;
        // With a trailing image, moving west from the end stops at the end offset with
        // backward bias, so the caret can sit after the trailing label.
        if (renderer.getTrailingImage() != null && (i == getEndOffset() || i == -1) && b == Position.Bias.Forward && dir == SwingConstants.WEST) {
            biasRet[0] = Position.Bias.Backward;
            return getEndOffset();
        }
        // The same applies at the start offset for the leading label, moving west, and when
        // entering moving east.
        if ((renderer.getLeadingImage() != null && i == getStartOffset() && b == Position.Bias.Forward && dir == SwingConstants.WEST) || (renderer.getLeadingImage() != null && i == -1 && b == Position.Bias.Forward && dir == SwingConstants.EAST)) {
            biasRet[0] = Position.Bias.Backward;
            return getStartOffset();
        }
        // The returned offset reuses the direction variable from here on.
        dir = super.getNextVisualPositionFrom(i, b, insetShape(s), dir, biasRet);
        // When the superclass finds no next position from the last character, the caret moves to
        // the end offset after the trailing label.
        if (renderer.getTrailingImage() != null && dir == -1 && i == getEndOffset() - 1) {
            biasRet[0] = Position.Bias.Backward;
            dir = getEndOffset();
        }
        return dir;
    }

    public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape s) throws BadLocationException {
        // Inset is switched off for the range form so the superclass maps against the full shape,
        // then switched back on for later calls.
        insetEnabled = false;
        Shape result = super.modelToView(p0, b0, p1, b1, s);
        insetEnabled = true;
        return result;
    }

    public Shape modelToView(int pos, Shape s, Position.Bias b) throws BadLocationException {
        Shape result = super.modelToView(pos, insetShape(s), b);
        if (pos == getEndOffset() && b == Position.Bias.Backward) {
            Rectangle pagebounds = ShapeUtils.toRectangle(result);
            pagebounds.x = (bounds.x + bounds.width) - renderer.getTrailingWidth();
            pagebounds.y = bounds.y;
            pagebounds.width = 0;
            pagebounds.height = bounds.height;
        }
        return result;
    }

    public int viewToModel(float x, float y, Shape s, Position.Bias[] biasReturn) {
        // A point over the trailing label maps to the end offset with backward bias, placing the
        // caret after the label.
        if (isAtTrailingIcon(x)) {
            biasReturn[0] = Position.Bias.Backward;
            return getEndOffset();
        }
        return super.viewToModel(x, y, insetShape(s), biasReturn);
    }

    public boolean equals(Object obj) {
        if (obj instanceof InlineIconView) {
            return renderer.equals(((InlineIconView) obj).renderer);
        }
        return false;
    }
}
