package app.editor;

import com.lorvoria.editlive.common.EditorContext;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * View of a TD or TH: a block that fills the height its row gives it, its content placed by
 * valign (middle when unset), with a dashed gridline in borderless tables while gridlines are on.
 */
public class TableCellView extends BlockView {
    private final EditorContext context;
    /** The grid column, set by the TableView. */
    int columnIndex;

    public TableCellView(final EditorContext context, final Element elem, final LoadMonitor loadMonitor) {
        super(elem, View.Y_AXIS, loadMonitor);
        this.context = context;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    protected SizeRequirements calculateMajorAxisRequirements(final int axis, final SizeRequirements r) {
        final SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);
        // No maximum height, so the cell can stretch to the height its row gives it.
        req.maximum = Integer.MAX_VALUE;
        return req;
    }

    @Override
    protected SizeRequirements calculateMinorAxisRequirements(final int axis, final SizeRequirements r) {
        final SizeRequirements req = super.calculateMinorAxisRequirements(axis, r);
        int min = 0;
        for (int i = 0; i < getViewCount(); i++) {
            min = Math.max((int) getView(i).getMinimumSpan(axis), min);
        }
        // The minimum width only goes down, to the widest child minimum: a block minimum of 120
        // with children of 40 and 60 gives 60.
        req.minimum = Math.min(req.minimum, min);
        return req;
    }

    /** Moves the content down for valign middle or bottom (the row's valign when the cell has none). */
    @Override
    protected void layoutMajorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        int used = 0;
        for (final int span : spans) {
            used += span;
        }
        // Content is moved only when it is shorter than the cell; a full cell keeps its offsets.
        if (used < targetSpan) {
            Object valign = getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
            // The parent is the row, whose valign applies when the cell has none.
            if (valign == null && getElement().getParentElement() != null) {
                valign = getElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
            }
            // A 100-pixel cell with 40 used moves the content down 30 for middle or unset, 60 for
            // bottom; top and other values leave it at 0.
            final int adjust = valign == null || "middle".equals(valign) ? (targetSpan - used) / 2
                    : "bottom".equals(valign) ? targetSpan - used : 0;
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] += adjust;
            }
        }
    }

    @Override
    public void paint(final Graphics g, final Shape allocation) {
        super.paint(g, allocation);
        final View row = getParent();
        final View table = row == null ? null : row.getParent();
        // Drawn after the content, so the dashed line lies on top of it.
        if (table instanceof TableView && !((TableView) table).hasBorder() && context.gridlines.isVisible()) {
            TableView.paintGridline(g, allocation.getBounds());
        }
    }
}
