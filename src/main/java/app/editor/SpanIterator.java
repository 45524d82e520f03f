/*
 * Base iterator over a table's spans that keeps the current index; subclasses supply the count and
 * the values at each index.
 */
package app.editor;

public abstract class SpanIterator implements SpanLayoutIterator
{
    protected final TableView layout;
    protected int index;

    public SpanIterator(TableView layout)
    {
        this.layout = layout;
    }

    /**
     * The length and the total between spans are both the table's spacing.
     */
    @Override
    public final float getSpanLength()
    {
        return layout.spacing;
    }

    @Override
    public final float getSpanTotal()
    {
        return layout.spacing;
    }

    @Override
    public final int getIndex()
    {
        return index;
    }

    public final void setIndex(int i)
    {
        index = i;
    }

    @Override
    public void reset()
    {
        // Starts at -1 so that the first next() moves to index 0 and returns true when there is at
        // least one span.
        index = -1;
    }

    @Override
    public boolean next()
    {
        if (index < getCount() - 1)
        {
            ++index;
            return true;
        }
        return false;
    }
}
