/*
 * Works out column widths for a table layout by walking its columns as a span iterator.
 * layoutCells must run first: it stores the start and end arrays that the iterator writes into. It
 * also fills per-column widths from percentage CSS widths, then trims or grows cells until each
 * row sums to the available width. The getters report those widths as both preferred and maximum,
 * and fall back to the table's column requirements where no width was set. For right-to-left
 * tables, reset and next walk the columns from last to first.
 */
package app.editor;

import java.util.Arrays;

import javax.swing.text.View;
import javax.swing.text.html.CSS;

final class ColumnSizer extends SpanIterator
{
    private int[] cellWidths;
    private int[] starts;
    private int[] ends;
    /**
     * Field initializers run after super(layout), so layout is already set here; the direction is
     * read once per sizer.
     */
    private final boolean direct = TextDirection.isRightToLeft(layout.getElement());

    ColumnSizer(TableView layout)
    {
        super(layout);
    }

    public final void layoutCells(int[] starts, int[] ends, int width)
    {
        this.starts = starts;
        this.ends = ends;
        // One slot per column; a zero slot means no percentage width was found, and that column
        // keeps its own requirements.
        this.cellWidths = new int[this.layout.columnRequirements.length];
        final int numRows = this.layout.getRows().size();
        boolean auto = true;
        for (int i = 0; i < numRows; ++i)
        {
            TableRowView row;
            if ((row = this.layout.getRow(i)) == null)
            {
                continue;
            }
            for (int k = 0, length = row.getViewCount(); k < length; ++k)
            {
                View view;
                if (!((view = row.getView(k)) instanceof TableCellView))
                {
                    continue;
                }
                final TableCellView cell = (TableCellView) view;
                final int col = cell.getColumnIndex();
                int colSpan = TableView.getColumnSpan(view);
                CssLength cssWidth;
                if ((cssWidth = CssLength.parse(view.getAttributes().getAttribute(CSS.Attribute.WIDTH))) != null && cssWidth.isPercentage())
                {
                    auto = false;
                    float cellWidth = cssWidth.getValue(width);
                    // Percentages that add up past 100 are scaled down to fit: getValue(100) of
                    // 60, totalPercent 120 and width 600 give 60 / 120 * 600 = 300.
                    if (this.layout.totalPercent > 100.0f)
                    {
                        cellWidth = (cssWidth.getValue(100.0f) / this.layout.totalPercent) * width;
                    }
                    for (int s = col; s < col + colSpan; ++s)
                    {
                        // The cast applies before the division, so a width of 301.7 over a span of
                        // 2 gives 301 / 2 = 150 for each spanned column.
                        this.cellWidths[s] = (int) cellWidth / colSpan;
                    }
                }
            }
            // auto is set once and never reset, so after the first percentage cell, every later
            // row is balanced too.
            if (auto) continue;
            int totalWidth = Arrays.stream(this.cellWidths).sum();
            if (totalWidth == width) continue;
            // adjust cells from the last one until the widths add up to the available width
            for (int c = row.getViewCount() - 1; c >= 0; --c)
            {
                View cellView;
                if ((cellView = row.getView(c)) instanceof TableCellView)
                {
                    final float min = cellView.getMinimumSpan(0);
                    final float pref = cellView.getPreferredSpan(0);
                    final float max = cellView.getMaximumSpan(0);
                    final int col = ((TableCellView) cellView).getColumnIndex();
                    final int width1 = this.cellWidths[col];
                    int amount = 0;
                    // Shrinking takes no more than the excess and no more than the cell's width
                    // above its preferred width: total 420, width 400 and a cell of 150 with
                    // preferred 130 give -20.
                    if (totalWidth > width && width1 > min)
                    {
                        amount = -1 * Math.max(0, Math.min(totalWidth - width, (int) (width1 - pref)));
                    }
                    else if (totalWidth < width && width1 < max)
                    {
                        final int potentialAmount = width - totalWidth;
                        final float maxRelSize;
                        // For a maximum this large, the whole shortfall goes to this cell;
                        // otherwise growth stops at the cell's room below its maximum.
                        if ((maxRelSize = max - width1) >= Integer.MAX_VALUE)
                        {
                            amount = potentialAmount;
                        }
                        else
                        {
                            amount = Math.min(potentialAmount, (int) maxRelSize);
                        }
                    }
                    this.cellWidths[col] += amount;
                    totalWidth += amount;
                }
                if (totalWidth == width)
                {
                    break;
                }
            }
        }

    }

    @Override
    public final int getCount()
    {
        return layout.columnRequirements.length;
    }

    @Override
    public final void reset()
    {
        // Right to left starts one past the last column, so the first next() lands on the last
        // one.
        if (direct)
        {
            index = starts.length;
        }
        else
        {
            super.reset();
        }
    }

    @Override
    public final boolean next()
    {
        if (direct)
        {
            if (index == 0)
            {
                return false;
            }
            index--;
            return true;
        }
        return super.next();
    }

    @Override
    public final void setStart(int s)
    {
        starts[index] = s;
    }

    @Override
    public final int getStart()
    {
        return starts[index];
    }

    @Override
    public final void setEnd(int e)
    {
        ends[index] = e;
    }

    @Override
    public final int getEnd()
    {
        return ends[index];
    }

    @Override
    public final float getMinimum()
    {
        return layout.columnRequirements[index].minimum;
    }

    @Override
    public final float getPreferred()
    {
        if (cellWidths != null && cellWidths[index] != 0)
        {
            // A computed width pins the column: preferred and maximum both become that width, but
            // never less than the column minimum.
            return Math.max(cellWidths[index], layout.columnRequirements[index].minimum);
        }
        return layout.columnRequirements[index].preferred;
    }

    @Override
    public final float getMaximum()
    {
        if (cellWidths != null && cellWidths[index] != 0)
        {
            return Math.max(cellWidths[index], layout.columnRequirements[index].minimum);
        }
        return layout.columnRequirements[index].maximum;
    }
}
