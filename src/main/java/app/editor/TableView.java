/*
 * Lays out an HTML table in both directions. Vertically it stacks the caption and rows with cell
 * spacing around the rows; horizontally it builds a grid of columns that each TableRowView reads
 * to place its cells. updateGrid gives each cell a column, skipping columns filled by row spans
 * from above, and sizes the column arrays; it runs lazily and is redone after replace or
 * changedUpdate invalidates it. calculateColumnRequirements gives the width needs, and
 * layoutColumns turns them into columnOffsets and columnSpans through ColumnSizer and tile before
 * the rows are laid out across. rowAdjustments adds height where spanning cells need it, and paint
 * draws the background, border, gridline, content and annotations.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * View of a TABLE: the caption and the rows (TableRowView) stacked with the cell spacing between
 * them; the cells (TableCellView) sit in a grid of columns that ColumnSizer sizes, with row and
 * column spans. Follows the layout of the JDK's HTML table view, which is not public.
 */
public class TableView extends BoxView implements AnnotatableView, AllocationProvider {
    /**
     * Dash pattern: 2 pixels drawn, 2 skipped.
     */
    private static final float[] DASHES = {2f, 2f};
    /** The JDK keeps its border-spacing key package-private; it is looked up by name. */
    private static final CSS.Attribute BORDER_SPACING = CSS.getAttribute("border-spacing");

    private final EditorContext context;
    /** The cell spacing in pixels: around every cell and between cells. */
    float spacing = 2;
    /** The sum over the columns of their widest percentage width. */
    float totalPercent;
    /**
     * One entry per grid column. updateGrid recreates these arrays, calculateColumnRequirements
     * fills the requirements, layoutColumns writes the offsets and spans, and
     * TableRowView.layoutMajorAxis reads them.
     */
    SizeRequirements[] columnRequirements = new SizeRequirements[0];
    int[] columnOffsets = new int[0];
    int[] columnSpans = new int[0];
    /**
     * A single instance updated in place, which rows read for their width requirements.
     */
    final SizeRequirements totalColumnRequirements = new SizeRequirements();
    /**
     * True when any cell has a rowspan above 1; it turns on rowAdjustments and the height
     * propagation in TableRowView.preferenceChanged.
     */
    boolean multiRowCells;
    /**
     * Row views in order, without captions; rebuilt by updateGrid.
     */
    private final List<TableRowView> rows = new ArrayList<TableRowView>();
    private boolean gridValid;
    private int borderWidth;
    private AttributeSet attr;
    private StyleSheet.BoxPainter painter;
    private BackgroundPainter background;
    private AnnotationSet annotations;

    public TableView(final EditorContext context, final Element elem) {
        super(elem, View.Y_AXIS);
        this.context = context;
    }

    /** The colspan of a cell view, at least 1. */
    public static int getColumnSpan(final View cell) {
        return spanAttribute(cell, HTML.Attribute.COLSPAN);
    }

    static int getRowSpan(final View cell) {
        return spanAttribute(cell, HTML.Attribute.ROWSPAN);
    }

    private static int spanAttribute(final View cell, final HTML.Attribute key) {
        final Object value = cell.getElement().getAttributes().getAttribute(key);
        try {
            // For example "3 " gives 3, "0" gives 1, a non-number gives 1, and a missing attribute
            // gives 1.
            return value == null ? 1 : Math.max(1, Integer.parseInt(value.toString().trim()));
        } catch (final NumberFormatException e) {
            return 1;
        }
    }

    public List<TableRowView> getRows() {
        // getRows brings the grid up to date first; getRow and getRowCount do not, so they reflect
        // the last grid built.
        updateGrid();
        return rows;
    }

    /** The row view of a grid row, or null past the last row. */
    public TableRowView getRow(final int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    int getRowCount() {
        return rows.size();
    }

    @Override
    public void setViewAnnotationManager(final AnnotationSet annotations) {
        this.annotations = annotations;
    }

    @Override
    protected short getTopInset() {
        return super.getTopInset();
    }

    @Override
    public AttributeSet getAttributes() {
        if (attr == null) {
            attr = getStyleSheet().getViewAttributes(this);
        }
        return attr;
    }

    private StyleSheet getStyleSheet() {
        return ((HTMLDocument) getDocument()).getStyleSheet();
    }

    @Override
    public void setParent(final View parent) {
        super.setParent(parent);
        if (parent != null) {
            setPropertiesFromAttributes();
        }
    }

    protected void setPropertiesFromAttributes() {
        attr = getStyleSheet().getViewAttributes(this);
        painter = getStyleSheet().getBoxPainter(attr);
        // Insets come from the box painter, which includes border and padding.
        setInsets((short) painter.getInset(TOP, this), (short) painter.getInset(LEFT, this),
                (short) painter.getInset(BOTTOM, this), (short) painter.getInset(RIGHT, this));
        final CssLength cellSpacing = CssLength.parse(attr.getAttribute(BORDER_SPACING));
        // Without a border-spacing value the spacing falls back to 2 pixels.
        spacing = cellSpacing == null ? 2 : cellSpacing.getValue(0);
        final CssLength border = CssLength.parse(attr.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH));
        // Only the top border width is read; it alone decides hasBorder and so whether gridlines
        // are drawn.
        borderWidth = border == null ? 0 : (int) border.getValue(0);
        if (background == null) {
            background = new BackgroundPainter(this);
        }
        background.updateFromAttributes();
        if (annotations != null) {
            annotations.updateProperties(this);
        }
    }

    /** A change of the table's own attributes is read again; any change may move cells. */
    @Override
    public void changedUpdate(final DocumentEvent e, final Shape a, final ViewFactory f) {
        super.changedUpdate(e, a, f);
        if (e.getOffset() <= getStartOffset() && e.getOffset() + e.getLength() >= getEndOffset()) {
            setPropertiesFromAttributes();
        }
        // The grid is marked stale on every change, since a rowspan or colspan edit inside a cell
        // moves cells.
        invalidateGrid();
    }

    boolean hasBorder() {
        return borderWidth > 0;
    }

    void invalidateGrid() {
        gridValid = false;
    }

    @Override
    public void replace(final int offset, final int length, final View[] views) {
        super.replace(offset, length, views);
        invalidateGrid();
    }

    /** Places every cell in the grid: its column, and the columns its spans fill in later rows. */
    void updateGrid() {
        if (gridValid) {
            return;
        }
        // Captions and other non-row views are skipped. Each row's filled set is cleared here
        // because fills from earlier rows are written while cells are placed below.
        rows.clear();
        for (int i = 0; i < getViewCount(); i++) {
            if (getView(i) instanceof TableRowView) {
                final TableRowView row = (TableRowView) getView(i);
                row.clearFilledColumns();
                row.rowIndex = rows.size();
                row.viewIndex = i;
                rows.add(row);
            }
        }
        multiRowCells = false;
        int columns = 0;
        for (int r = 0; r < rows.size(); r++) {
            final TableRowView row = rows.get(r);
            int col = 0;
            for (int c = 0; c < row.getViewCount(); c++) {
                if (!(row.getView(c) instanceof TableCellView)) {
                    continue;
                }
                final TableCellView cell = (TableCellView) row.getView(c);
                // Skips columns covered by spans from above. For example, if cell A in row 0 has
                // rowspan 2 at column 0, the first cell of row 1 goes to column 1.
                while (row.isFilled(col)) {
                    col++;
                }
                cell.columnIndex = col;
                final int rowSpan = getRowSpan(cell);
                final int colSpan = getColumnSpan(cell);
                multiRowCells |= rowSpan > 1;
                // Fills only rows below the current one and stops at the last row, so a rowspan
                // past the table's end is cut off. The current row needs no fill because col moves
                // on by colSpan.
                for (int i = r; i < r + rowSpan && i < rows.size(); i++) {
                    for (int j = col; j < col + colSpan; j++) {
                        if (i != r) {
                            rows.get(i).fillColumn(j);
                        }
                    }
                }
                col += colSpan;
            }
            // The column count is the widest row, spanned columns included. For example, cells
            // with colspan 2 and 1 make 3 columns.
            columns = Math.max(columns, col);
        }
        columnOffsets = new int[columns];
        columnSpans = new int[columns];
        columnRequirements = new SizeRequirements[columns];
        // The requirements start empty with an unbounded maximum; calculateColumnRequirements
        // fills them in.
        for (int i = 0; i < columns; i++) {
            columnRequirements[i] = new SizeRequirements(0, 0, Integer.MAX_VALUE, 0);
        }
        gridValid = true;
    }

    /** Column requirements from the single-column cells, then widened for the spanning ones. */
    private void calculateColumnRequirements(final int axis) {
        // Reset on each call, because the arrays are reused while the grid stays valid.
        for (final SizeRequirements req : columnRequirements) {
            req.minimum = 0;
            req.preferred = 0;
            req.maximum = Integer.MAX_VALUE;
        }
        // Pass 0 sizes single-column cells and pass 1 spreads spanning cells, so the spreading
        // sees the final single-column sizes.
        for (int pass = 0; pass < 2; pass++) {
            for (final TableRowView row : rows) {
                for (int c = 0; c < row.getViewCount(); c++) {
                    if (row.getView(c) instanceof TableCellView) {
                        final TableCellView cell = (TableCellView) row.getView(c);
                        // The span is clipped to the columns left from the cell's own column.
                        final int colSpan = Math.min(getColumnSpan(cell), columnRequirements.length - cell.columnIndex);
                        if (pass == 0 && colSpan == 1) {
                            final SizeRequirements req = columnRequirements[cell.columnIndex];
                            req.minimum = Math.max((int) cell.getMinimumSpan(axis), req.minimum);
                            req.preferred = Math.max((int) cell.getPreferredSpan(axis), req.preferred);
                        } else if (pass == 1 && colSpan > 1) {
                            spreadOverColumns(axis, cell.columnIndex, colSpan, cell);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shares a spanning cell's shortfall equally among its columns. For example, columns with
     * minimums 40 and 20 (sum 60) and a cell minimum of 100 add 20 to each, giving 60 and 40.
     * Integer division drops any remainder, and each preferred value is raised to at least its
     * minimum.
     */
    private void spreadOverColumns(final int axis, final int col, final int ncols, final View cell) {
        long min = 0;
        long pref = 0;
        for (int i = col; i < col + ncols; i++) {
            min += columnRequirements[i].minimum;
            pref += columnRequirements[i].preferred;
        }
        final int cellMin = (int) cell.getMinimumSpan(axis);
        final int cellPref = (int) cell.getPreferredSpan(axis);
        for (int i = col; i < col + ncols; i++) {
            final SizeRequirements req = columnRequirements[i];
            if (cellMin > min) {
                req.minimum += (int) ((cellMin - min) / ncols);
            }
            if (cellPref > pref) {
                req.preferred += (int) ((cellPref - pref) / ncols);
            }
            req.preferred = Math.max(req.minimum, req.preferred);
        }
    }

    @Override
    protected SizeRequirements calculateMinorAxisRequirements(final int axis, SizeRequirements r) {
        updateGrid();
        calculateColumnRequirements(axis);
        if (r == null) {
            r = new SizeRequirements();
        }
        long min = 0;
        long pref = 0;
        for (final SizeRequirements req : columnRequirements) {
            min += req.minimum;
            pref += req.preferred;
        }
        // Spacing before the first column, between columns and after the last: n + 1 gaps. For
        // example, 3 columns at spacing 2 give 8 pixels.
        final int gaps = (int) ((columnRequirements.length + 1) * spacing);
        r.minimum = (int) min + gaps;
        r.preferred = (int) pref + gaps;
        // The maximum equals the preferred width, so flexible space comes only from the layout's
        // target.
        r.maximum = r.preferred;
        final CssLength width = CssLength.parse(getAttributes().getAttribute(CSS.Attribute.WIDTH));
        // A fixed non-percentage width sets all three values, but never below the content minimum.
        // For example, width 300 with minimum 350 gives 350.
        if (width != null && !width.isPercentage()) {
            r.minimum = r.preferred = r.maximum = Math.max((int) width.getValue(0), r.minimum);
        }
        // Copied into the shared object the rows read.
        totalColumnRequirements.minimum = r.minimum;
        totalColumnRequirements.preferred = r.preferred;
        totalColumnRequirements.maximum = r.maximum;
        // the table's own align (its view attributes leave it out on purpose)
        final String align = String.valueOf(getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN));
        // "center" gives 0.5 and "right" gives 1; anything else, including a missing attribute
        // (which becomes "null"), gives 0.
        r.alignment = "center".equalsIgnoreCase(align) ? 0.5f : "right".equalsIgnoreCase(align) ? 1f : 0f;
        return r;
    }

    @Override
    protected SizeRequirements calculateMajorAxisRequirements(final int axis, SizeRequirements r) {
        updateGrid();
        final int[] extra = rowAdjustments();
        // Spacing above the first row and after each row; captions add none. For example, rows 20
        // and 30 high at spacing 2 give 2 + 22 + 32 = 56.
        long height = (long) spacing;
        for (int i = 0; i < getViewCount(); i++) {
            final View v = getView(i);
            if (v instanceof TableRowView) {
                height += (long) v.getPreferredSpan(Y_AXIS) + extra[((TableRowView) v).rowIndex] + (long) spacing;
            } else if (isCaption(v)) {
                height += (long) v.getPreferredSpan(Y_AXIS);
            }
        }
        if (r == null) {
            r = new SizeRequirements();
        }
        // All three values are equal, so the table's height is exactly its content height.
        r.minimum = r.preferred = r.maximum = (int) height;
        r.alignment = 0.5f;
        return r;
    }

    private static boolean isCaption(final View v) {
        return v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CAPTION;
    }

    /** Extra height per row so that cells spanning rows fit, shared out over their rows. */
    private int[] rowAdjustments() {
        final int[] extra = new int[rows.size()];
        if (multiRowCells) {
            for (final TableRowView row : rows) {
                for (int c = 0; c < row.getViewCount(); c++) {
                    final View cell = row.getView(c);
                    // The rowspan is clipped to the rows that remain below.
                    final int nrows = Math.min(getRowSpan(cell), rows.size() - row.rowIndex);
                    if (cell instanceof TableCellView && nrows > 1) {
                        // The covered rows' heights plus the spacing between them.
                        int span = (int) ((nrows - 1) * spacing);
                        for (int i = 0; i < nrows; i++) {
                            span += (int) rows.get(row.rowIndex + i).getPreferredSpan(Y_AXIS);
                        }
                        final int needed = (int) cell.getPreferredSpan(Y_AXIS) - span;
                        for (int i = 0; needed > 0 && i < nrows; i++) {
                            // The first row takes the remainder. For example, a shortfall of 10
                            // over 3 rows gives 4, 3 and 3. Overlapping spans keep the larger
                            // share per row, not the sum.
                            final int share = needed / nrows + (i == 0 ? needed % nrows : 0);
                            extra[row.rowIndex + i] = Math.max(extra[row.rowIndex + i], share);
                        }
                    }
                }
            }
        }
        return extra;
    }

    /** The caption and the rows top to bottom, with the cell spacing above, between and below rows. */
    @Override
    protected void layoutMajorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        updateGrid();
        final int[] extra = rowAdjustments();
        float y = 0;
        for (int i = 0; i < getViewCount(); i++) {
            final View v = getView(i);
            int span = 0;
            if (v instanceof TableRowView) {
                // Spacing goes before each row only; a caption sits directly against its
                // neighbour.
                y += spacing;
                span = (int) v.getPreferredSpan(Y_AXIS) + extra[((TableRowView) v).rowIndex];
            } else if (isCaption(v)) {
                span = (int) v.getPreferredSpan(Y_AXIS);
            }
            // Views that are neither rows nor captions get zero height at the current position.
            offsets[i] = (int) y;
            spans[i] = span;
            y += span;
        }
    }

    @Override
    protected void layoutMinorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        updateGrid();
        // Each row is told its layout changed, so it re-reads the new column offsets and spans.
        for (final TableRowView row : rows) {
            row.layoutChanged(axis);
        }
        // Columns are sized before the box layout gives the rows their widths.
        layoutColumns(targetSpan);
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
    }

    /** Sizes the columns to the width through ColumnSizer, which honours percentage widths. */
    private void layoutColumns(final int targetSpan) {
        final float[] percents = new float[columnRequirements.length];
        for (final TableRowView row : rows) {
            for (int c = 0; c < row.getViewCount(); c++) {
                if (row.getView(c) instanceof TableCellView) {
                    final TableCellView cell = (TableCellView) row.getView(c);
                    final CssLength width = CssLength.parse(cell.getAttributes().getAttribute(CSS.Attribute.WIDTH));
                    final int colSpan = Math.min(getColumnSpan(cell), percents.length - cell.columnIndex);
                    for (int i = cell.columnIndex; width != null && width.isPercentage() && i < cell.columnIndex + colSpan; i++) {
                        // A percentage cell spanning columns shares its percentage among them, and
                        // each column keeps its largest share. For example, a 60% cell over 2
                        // columns gives 30 to each.
                        percents[i] = Math.max(percents[i], width.getValue(100f) / colSpan);
                    }
                }
            }
        }
        totalPercent = 0;
        for (final float percent : percents) {
            totalPercent += percent;
        }
        final ColumnSizer sizer = new ColumnSizer(this);
        // The sizer gets the target width minus the n + 1 spacings.
        sizer.layoutCells(columnOffsets, columnSpans, (int) (targetSpan - (columnRequirements.length + 1) * spacing));
        tile(sizer, targetSpan);
    }

    /**
     * Lays the spans side by side in the target: each at its preferred size, shrunk towards the
     * minimum when they do not fit, and widened up to the maximum, in proportion, when there is room.
     */
    static void tile(final SpanLayoutIterator spans, final int targetSpan) {
        // First pass gathers totals: getSpanLength per span plus getSpanTotal form the space not
        // given to spans, with preferred and minimum sums and the growth weights.
        float pref = 0;
        float min = 0;
        float growable = 0;
        float gaps = 0;
        spans.reset();
        while (spans.next()) {
            gaps += spans.getSpanLength();
            pref += spans.getPreferred();
            min += spans.getMinimum();
            if (spans.getMaximum() > spans.getPreferred()) {
                // The growth weight is the preferred size, but at least 1, so a growable span with
                // zero preferred size still gets some room.
                growable += Math.max(1f, spans.getPreferred());
            }
        }
        gaps += spans.getSpanTotal();
        final float extra = targetSpan - gaps - pref;
        float x = 0;
        spans.reset();
        while (spans.next()) {
            x += spans.getSpanLength();
            final float p = spans.getPreferred();
            float span = p;
            if (extra < 0 && pref > min) {
                // Shrinking example: preferred sizes 100 and 100, minimums 50 and 50, extra -50:
                // the ratio is 50/100 = 0.5, so each span gets 100 - 50 * 0.5 = 75.
                span = p - (p - spans.getMinimum()) * Math.min(1f, -extra / (pref - min));
            } else if (extra > 0 && growable > 0 && spans.getMaximum() > p) {
                // Growing example: preferred sizes 100 and 50, both unbounded, extra 30: growable
                // is 150, so the first span gains 20 and the second 10.
                span = Math.min(spans.getMaximum(), p + extra * Math.max(1f, p) / growable);
            }
            spans.setStart((int) x);
            // The width is the difference of truncated positions, so rounding never leaves gaps or
            // overlaps between spans.
            spans.setEnd((int) (x + span) - (int) x);
            x += span;
        }
    }

    @Override
    protected View getViewAtPoint(final int x, final int y, final Rectangle alloc) {
        // Points are tested through each row's cells, so a cell spanning below its own row is
        // found from the row where it starts; alloc is then set to the cell's bounds.
        for (int i = 0; i < getViewCount(); i++) {
            if (getView(i) instanceof TableRowView) {
                final Rectangle rowAlloc = new Rectangle(alloc);
                childAllocation(i, rowAlloc);
                final View cell = ((TableRowView) getView(i)).findViewAtPoint(x, y, rowAlloc);
                if (cell != null) {
                    alloc.setBounds(rowAlloc);
                    return cell;
                }
            }
        }
        // A caption, or a point that misses every cell, falls back to the box view's lookup.
        return super.getViewAtPoint(x, y, alloc);
    }

    @Override
    protected View getViewAtPosition(final int pos, final Rectangle a) {
        for (int i = 0; i < getViewCount(); i++) {
            final View v = getView(i);
            // The table's end offset maps to its last child view.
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

    /** The border box is drawn round the rows; a caption stays outside it. */
    @Override
    public void paint(final Graphics g, final Shape allocation) {
        final Rectangle a = allocation.getBounds();
        // Resizing to the real allocation first makes the child allocations below match what is
        // painted.
        setSize(a.width, a.height);
        final Rectangle box = new Rectangle(a);
        for (int i = 0; i < getViewCount(); i++) {
            if (isCaption(getView(i))) {
                final Rectangle caption = getChildAllocation(i, allocation).getBounds();
                // A caption in the top half moves the box's top down below it; otherwise the box
                // ends at the caption's top.
                if (caption.y < a.y + a.height / 2) {
                    box.height = box.y + box.height - (caption.y + caption.height);
                    box.y = caption.y + caption.height;
                } else {
                    box.height = caption.y - box.y;
                }
            }
        }
        if (background != null) {
            background.paint(g, box);
        }
        if (painter != null) {
            painter.paint(g, box.x, box.y, box.width, box.height, this);
        }
        if (!hasBorder() && context.gridlines.isVisible()) {
            paintGridline(g, box);
        }
        // Content paints after the background, border and gridline; annotations paint last, on
        // top.
        super.paint(g, allocation);
        if (annotations != null) {
            annotations.paint(g, allocation);
        }
    }

    /** A light dashed outline, so borderless tables and cells can be seen while editing. */
    static void paintGridline(final Graphics g, final Rectangle r) {
        // Stroke and colour are saved and restored, so painting that follows is not affected.
        final Graphics2D g2 = (Graphics2D) g;
        final Stroke stroke = g2.getStroke();
        final Color color = g2.getColor();
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, DASHES, 0f));
        g2.setColor(Color.LIGHT_GRAY);
        // Width and height minus 1 keep the outline inside the rectangle.
        g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke);
        g2.setColor(color);
    }

    @Override
    public String getToolTipText(final float x, final float y, final Shape allocation) {
        final String text = annotations == null ? null : annotations.getToolTipText(x, y, allocation.getBounds());
        return text != null ? text : super.getToolTipText(x, y, allocation);
    }

    @Override
    public Rectangle getInsideAllocation(final Shape outsideAlloc) {
        final Rectangle inside = super.getInsideAllocation(outsideAlloc);
        // Returns a fresh Rectangle, so a caller's changes to it do not affect the one super
        // returned.
        return inside == null ? null : new Rectangle(inside);
    }
}
