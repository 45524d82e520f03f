/*
 * Stacks the parent's components from top to bottom, one per row, with a 3 px gap, each at its own
 * width. Rows are left-aligned at xStart, or end at the right margin for a right-to-left parent.
 * Nested LayoutPanel children are laid out by their own Layouter at the row width, while other
 * children use their preferred size. The parent's result is only as wide as the widest child plus
 * the margins, not the full given width.
 */
package app.editor;

import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

public final class WrapLayoutStrategy implements Layouter {

    private final ImmutableInsets spacing;

    private WrapLayoutStrategy(final ImmutableInsets spacing) {
        this.spacing = spacing;
    }

    /**
     * @param spacing margins
     * @return wrapping layout
     */
    public static WrapLayoutStrategy of(final ImmutableInsets spacing) {
        return new WrapLayoutStrategy(spacing);
    }

    @Override
    public final LayoutResult layout(final Container parent, final int width) {
        final Insets inset = parent.getInsets();
        final int yStart = inset.top + spacing.top;
        final int xStart = inset.left + spacing.left;
        final int yEnd = inset.bottom + spacing.bottom;
        final int xEnd = inset.right + spacing.right;

        //right edge used for right-to-left alignment
        final int slotWidth = width - xEnd;

        final boolean isRightToLeft = Orientation.isRightToLeft(parent);
        // Equal to width - xStart - xEnd. With a width of 200 and margins of 6 on both sides this
        // is 188, and slotWidth is 194.
        final int itemWidth = width - xStart - spacing.right - inset.right;

        //stack the elements from top to bottom, aligned to the reading direction
        final HtmlAttribute<List<LayoutResult>, Integer> state =
                Lists2.mapWithState(
                        Arrays.asList(parent.getComponents()),
                        (component, itemCount, yEndOfPrevious) -> {
                            final LayoutResult result;
                            if (component instanceof LayoutPanel) {
                                final LayoutPanel panel = (LayoutPanel) component;
                                result = panel.getLayouter().layout(panel, itemWidth);
                            } else {
                                // The width is set before asking for the preferred size, so a
                                // component whose preferred height depends on its current width is
                                // measured at itemWidth. This changes the live component's bounds
                                // during layout.
                                component.setBounds(
                                        IntRect.of(component.getBounds()).withWidth(itemWidth).toRectangle());
                                result = LayoutResult.create(component,
                                        IntRect.of(KeymapUtils.of(0, 0), MathUtil.of(component.getPreferredSize())));
                            }

                            //new line
                            final int yMethodStart = yEndOfPrevious + (itemCount > 0 ? 3 : 0);
                            // Right-to-left rows end at slotWidth: a 50 px child with slotWidth
                            // 194 starts at x 144.
                            final int x = isRightToLeft ? slotWidth - result.getBounds().width() : xStart;
                            // Each result is built at (0, 0) and moved here; a nested panel's
                            // children keep their bounds.
                            final LayoutResult withMovedBounds = result.moveTo(KeymapUtils.of(x, yMethodStart));
                            return HtmlAttribute.of(withMovedBounds, withMovedBounds.getBounds().bottom());
                        },
                        yStart);

        //width of the widest component
        final int maxWidth = Lists2
                .maxOf(Lists.mapList(l -> l.getBounds().width(), state.first),
                        ComparisonFunction.NATURAL_ORDER)
                .orElse(0);
        return LayoutResult.create(parent,
                IntRect.of(0, 0, xStart + maxWidth + xEnd, state.second + yEnd),
                state.first,
                java.util.Collections.emptyList());
    }
}
