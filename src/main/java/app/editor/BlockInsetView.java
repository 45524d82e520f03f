/*
 * Lays out a paragraph whose vertical preferred and minimum spans grow by a fixed 2 plus the top
 * inset of its parent table, while horizontal spans pass through unchanged. It reports -1 for
 * every visual-position query.
 */
package app.editor;

import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public final class BlockInsetView extends ParagraphView
{
    public BlockInsetView(Element elem)
    {
        super(elem);
    }

    @Override
    public final short getTopInset()
    {
        return super.getTopInset();
    }

    @Override
    public final short getBottomInset()
    {
        return super.getBottomInset();
    }

    @Override
    public final float getPreferredSpan(int axis)
    {
        float pref = super.getPreferredSpan(axis);
        return adjustSpan(axis, pref);
    }

    @Override
    public final float getMinimumSpan(int axis)
    {
        float min = super.getMinimumSpan(axis);
        return adjustSpan(axis, min);
    }

    /**
     * Only the Y axis changes: a preferred height of 18 under a table whose top inset is 3 becomes
     * 18 + 2 + 3 = 23. With no parent, only the 2 is added.
     */
    private float adjustSpan(int axis, float pref)
    {
        if (axis == View.Y_AXIS)
        {
            pref += 2.0f;
            TableView table;
            if ((table = (TableView) getParent()) != null)
            {
                pref += table.getTopInset();
            }
        }
        return pref;
    }

    @Override
    public final int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException
    {
        return -1;
    }
}
