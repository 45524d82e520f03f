/*
 * Lays out a table row as a horizontal box whose widths come from its TableView. The row takes the
 * table's total column requirements and its column offsets and spans, so the table must have
 * updated its grid and laid out its columns first. Row height comes only from cells with rowspan
 * 1; a cell with a larger rowspan is given the combined height of the rows it covers, measured
 * from the table's own allocations. The table writes rowIndex, viewIndex and the filled columns
 * during updateGrid, and the row invalidates the table's grid when its cells are replaced.
 */
package app.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.BitSet;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * View of a TR: places its cells at the offsets and widths of their grid columns in the parent
 * TableView; a cell spanning rows is made as tall as those rows together.
 */
public class TableRowView extends BoxView {
    /** Grid columns taken by cells of earlier rows that span into this one. */
    private final BitSet filledColumns = new BitSet();
    /**
     * rowIndex counts only row views, so captions are skipped; viewIndex is the position among all
     * of the table's child views and is used to look up allocations. updateGrid sets both.
     */
    int rowIndex;
    int viewIndex;
    /**
     * Set by calculateMinorAxisRequirements when some cell has a rowspan above 1; later rows read
     * it in preferenceChanged.
     */
    private boolean multiRowCells;
    /**
     * Cached view attributes; getAttributes fills them on demand, and setPropertiesFromAttributes
     * replaces them.
     */
    private AttributeSet attr;
    private StyleSheet.BoxPainter painter;
    private BackgroundPainter background;

    public TableRowView(final Element elem) {
        super(elem, View.X_AXIS);
    }

    void clearFilledColumns() {
        filledColumns.clear();
    }

    void fillColumn(final int col) {
        filledColumns.set(col);
    }

    boolean isFilled(final int col) {
        return filledColumns.get(col);
    }

    /** The table this row is laid out in, or null when the row is not directly in one. */
    private TableView table() {
        return getParent() instanceof TableView ? (TableView) getParent() : null;
    }

    @Override
    public AttributeSet getAttributes() {
        // Computed lazily in case attributes are asked for before setParent has read the
        // properties.
        if (attr == null) {
            attr = ((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this);
        }
        return attr;
    }

    @Override
    public void setParent(final View parent) {
        super.setParent(parent);
        if (parent != null) {
            // Properties are read only once the view has a parent, because the style sheet
            // resolves view attributes through the parent views.
            setPropertiesFromAttributes();
        }
    }

    private void setPropertiesFromAttributes() {
        final StyleSheet sheet = ((HTMLDocument) getDocument()).getStyleSheet();
        attr = sheet.getViewAttributes(this);
        painter = sheet.getBoxPainter(attr);
        // The background painter is created once and kept; later calls only refresh its
        // attributes.
        if (background == null) {
            background = new BackgroundPainter(this);
        }
        background.updateFromAttributes();
    }

    @Override
    public void changedUpdate(final DocumentEvent e, final Shape a, final ViewFactory f) {
        super.changedUpdate(e, a, f);
        // Only a change covering the whole row element, such as an attribute change on the TR,
        // re-reads the properties; edits inside a cell do not.
        if (e.getOffset() <= getStartOffset() && e.getOffset() + e.getLength() >= getEndOffset()) {
            setPropertiesFromAttributes();
        }
    }

    @Override
    public void replace(final int offset, final int length, final View[] views) {
        super.replace(offset, length, views);
        // Adding or removing cells changes the grid, so the table must rebuild it before its next
        // layout.
        if (table() != null) {
            table().invalidateGrid();
        }
    }

    /** A taller row also changes the height of a cell above that spans into it. */
    @Override
    public void preferenceChanged(final View child, final boolean width, final boolean height) {
        super.preferenceChanged(child, width, height);
        final TableView table = table();
        // Walks back only to the nearest earlier row holding spanning cells and marks its height
        // changed, so the rowspan heights are recomputed there.
        if (table != null && table.multiRowCells && height) {
            for (int i = rowIndex - 1; i >= 0; i--) {
                final TableRowView row = table.getRow(i);
                if (row != null && row.multiRowCells) {
                    row.preferenceChanged(null, false, true);
                    break;
                }
            }
        }
    }

    @Override
    protected SizeRequirements calculateMajorAxisRequirements(final int axis, final SizeRequirements r) {
        final TableView table = table();
        if (table == null) {
            return super.calculateMajorAxisRequirements(axis, r);
        }
        final SizeRequirements total = table.totalColumnRequirements;
        // Every row reports the table's total column requirements as its width, so all rows share
        // one width; alignment is 0.
        return new SizeRequirements(total.minimum, total.preferred, total.maximum, 0f);
    }

    @Override
    public float getMinimumSpan(final int axis) {
        // The table's column totals plus this row's left and right insets; without a table, the
        // box view's own spans apply.
        return axis == X_AXIS && table() != null
                ? table().totalColumnRequirements.minimum + getLeftInset() + getRightInset() : super.getMinimumSpan(axis);
    }

    @Override
    public float getPreferredSpan(final int axis) {
        return axis == X_AXIS && table() != null
                ? table().totalColumnRequirements.preferred + getLeftInset() + getRightInset() : super.getPreferredSpan(axis);
    }

    @Override
    public float getMaximumSpan(final int axis) {
        // The width is unbounded, so the row can always be stretched to the table's width.
        return axis == X_AXIS ? Integer.MAX_VALUE : super.getMaximumSpan(axis);
    }

    /** The row height comes from the cells that do not span rows. */
    @Override
    protected SizeRequirements calculateMinorAxisRequirements(final int axis, SizeRequirements r) {
        // Only maxima are taken, never sums. For example, cells 20 and 30 high with rowspan 1 next
        // to a rowspan-3 cell 90 high give minimum and preferred 30 and set multiRowCells; the
        // spanning cell still counts toward the maximum.
        long min = 0;
        long pref = 0;
        long max = 0;
        multiRowCells = false;
        for (int i = 0; i < getViewCount(); i++) {
            final View v = getView(i);
            if (TableView.getRowSpan(v) > 1) {
                multiRowCells = true;
            } else {
                min = Math.max((long) v.getMinimumSpan(axis), min);
                pref = Math.max((long) v.getPreferredSpan(axis), pref);
            }
            max = Math.max((long) v.getMaximumSpan(axis), max);
        }
        // Alignment 0.5 is set only on a fresh object; a passed-in r keeps its alignment.
        if (r == null) {
            r = new SizeRequirements();
            r.alignment = 0.5f;
        }
        r.minimum = (int) min;
        r.preferred = (int) pref;
        r.maximum = (int) Math.min(max, Integer.MAX_VALUE);
        return r;
    }

    /** Each cell over the columns it spans, with the spacing between them. */
    @Override
    protected void layoutMajorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        final TableView table = table();
        if (table == null) {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
            return;
        }
        for (int i = 0; i < getViewCount(); i++) {
            // Views that are not cells get offset 0 and span 0.
            offsets[i] = 0;
            spans[i] = 0;
            if (getView(i) instanceof TableCellView) {
                final int col = ((TableCellView) getView(i)).columnIndex;
                // The span is clipped to the grid. For example, column 2 with colspan 3 in a
                // 4-column table gives last = min(5, 4) - 1 = 3, so columns 2 and 3; a cell whose
                // column lies beyond the grid has col > last and keeps zero width.
                final int last = Math.min(col + TableView.getColumnSpan(getView(i)), table.columnSpans.length) - 1;
                int start = Integer.MAX_VALUE;
                int end = 0;
                // Right to left, the later columns lie to the left, so the extremes are taken.
                for (int c = col; c <= last; c++) {
                    start = Math.min(start, table.columnOffsets[c]);
                    end = Math.max(end, table.columnOffsets[c] + table.columnSpans[c]);
                }
                if (col <= last) {
                    offsets[i] = start;
                    spans[i] = end - start;
                }
            }
        }
    }

    @Override
    protected void layoutMinorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        // The box layout runs first; after it, only spanning cells are overwritten.
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        final TableView table = table();
        for (int i = 0; table != null && i < getViewCount(); i++) {
            final int rowSpan = TableView.getRowSpan(getView(i));
            // Clamped to the last row. For example, rowIndex 1 with rowspan 3 in a 3-row table
            // gives row min(4, 3) - 1 = 2.
            final TableRowView last = table.getRow(Math.min(rowIndex + rowSpan, table.getRowCount()) - 1);
            if (rowSpan > 1 && last != null) {
                final Rectangle top = table.getChildAllocation(viewIndex, new Rectangle()).getBounds();
                final Rectangle bottom = table.getChildAllocation(last.viewIndex, new Rectangle()).getBounds();
                offsets[i] = 0;
                // The span runs from the top of this row's allocation to the bottom of the last
                // covered row, spacing included, so the cell starts at the row's top and extends
                // below it.
                spans[i] = bottom.y + bottom.height - top.y;
            }
        }
    }

    @Override
    public int getResizeWeight(final int axis) {
        // Weight 1 on both axes tells the box layout the row can be resized in each direction.
        return 1;
    }

    /** The cell containing the point, also one that spans down from this row; null for none. */
    View findViewAtPoint(final int x, final int y, final Rectangle alloc) {
        for (int i = 0; i < getViewCount(); i++) {
            final Shape cell = getChildAllocation(i, alloc);
            if (cell != null && cell.contains(x, y)) {
                // Narrows alloc to the cell's area for the caller. A spanning cell's allocation
                // reaches below the row, so a point there can still find it.
                childAllocation(i, alloc);
                return getView(i);
            }
        }
        return null;
    }

    @Override
    protected View getViewAtPosition(final int pos, final Rectangle a) {
        for (int i = 0; i < getViewCount(); i++) {
            final View v = getView(i);
            // The row's end offset maps to its last view, so a position at the very end still
            // finds a cell.
            if ((pos >= v.getStartOffset() && pos < v.getEndOffset())
                    || (pos == getEndOffset() && i == getViewCount() - 1)) {
                if (a != null) {
                    childAllocation(i, a);
                }
                return v;
            }
        }
        return null;
    }

    @Override
    public void paint(final Graphics g, final Shape allocation) {
        // Background first, then the CSS border box, then the cells, so cell content paints over
        // both.
        final Rectangle a = allocation.getBounds();
        if (background != null) {
            background.paint(g, a);
        }
        if (painter != null) {
            painter.paint(g, a.x, a.y, a.width, a.height, this);
        }
        super.paint(g, a);
    }
}
