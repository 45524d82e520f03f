package app.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A view that takes no space and paints nothing; layouts and table grids pass over it. The caret
 * steps over its content in one move.
 */
public class IgnoredView extends View {
    public IgnoredView(final Element elem) {
        super(elem);
    }

    @Override
    public float getPreferredSpan(final int axis) {
        return 0;
    }

    @Override
    public float getMinimumSpan(final int axis) {
        return 0;
    }

    @Override
    public float getMaximumSpan(final int axis) {
        return 0;
    }

    @Override
    public void paint(final Graphics g, final Shape allocation) {
    }

    @Override
    public Shape modelToView(final int pos, final Shape a, final Position.Bias b) {
        // A zero-width caret at the left edge of the allocation, whatever the position.
        final Rectangle r = a.getBounds();
        return new Rectangle(r.x, r.y, 0, r.height);
    }

    @Override
    public int viewToModel(final float x, final float y, final Shape a, final Position.Bias[] biasReturn) {
        // Every point maps to the start of the content.
        biasReturn[0] = Position.Bias.Forward;
        return getStartOffset();
    }

    /**
     * Moving back lands on the start, moving on lands on the end; from there the move leaves the
     * view.
     */
    @Override
    public int getNextVisualPositionFrom(final int pos, final Position.Bias b, final Shape a, final int direction,
                                         final Position.Bias[] biasRet) {
        biasRet[0] = Position.Bias.Forward;
        // Returning -1 means no position here is next, so the caret moves on to the neighbouring
        // view. For content 10 to 15, east from 10 gives 15, and east from 15 gives -1.
        final int target = direction == WEST || direction == NORTH ? getStartOffset() : getEndOffset();
        return pos == target ? -1 : target;
    }
}
