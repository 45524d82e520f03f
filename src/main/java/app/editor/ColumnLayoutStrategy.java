/*
 * Lays out the parent's components as one vertical column. Each child spans the inner width, takes
 * its preferred height and sits 3 px below the previous one. Lists2.mapWithState folds over the
 * children top to bottom, carrying each child's bottom edge into the next child's y position. The
 * parent's result covers the full given width and reaches down to the last child's bottom plus the
 * bottom margin.
 */
package app.editor;

import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

public final class ColumnLayoutStrategy implements Layouter {

    private final ImmutableInsets spacing;

    private ColumnLayoutStrategy(final ImmutableInsets spacing) {
        this.spacing = spacing;
    }

    /**
     * @param spacing margins
     * @return column layout without horizontal expand
     */
    public static ColumnLayoutStrategy of(final ImmutableInsets spacing) {
        return new ColumnLayoutStrategy(spacing);
    }

    @Override
    public final LayoutResult layout(final Container parent, final int width) {
        //start listPos with parent insets
        final Insets inset = parent.getInsets();
        final int yStart = inset.top + spacing.top;
        // Each edge adds the container inset to the spacing. With a left inset of 2 and spacing of
        // 4, xStart is 6, and the same on the right gives each child 200 - 6 - 6 = 188 px for a
        // width of 200.
        final int xStart = inset.left + spacing.left;
        final int yEnd = inset.bottom + spacing.bottom;
        final int xEnd = inset.right + spacing.right;

        //place the elements like in a TableLayout with single column and no horizontal expansion
        final HtmlAttribute<List<LayoutResult>, Integer> state =
                Lists2.mapWithState(
                        Arrays.asList(parent.getComponents()),
                        (component, itemCount, yEndOfPrevious) -> {
                            final MathUtil preferredSize = MathUtil.of(component.getPreferredSize());
                            // Only the first child starts exactly at yStart. For example, with
                            // yStart 5 and a first child 20 px high ending at 25, the second child
                            // starts at 28.
                            final int yMethodStart = yEndOfPrevious + (itemCount > 0 ? 3 : 0);
                            final LayoutResult result = LayoutResult.create(
                                    component,
                                    IntRect.of(xStart, yMethodStart, width - xStart - xEnd, preferredSize.height()));
                            return HtmlAttribute.of(result, result.getBounds().bottom());
                        },
                        yStart);

        return LayoutResult.create(
                parent,
                IntRect.of(0, 0, width, state.second + yEnd),
                state.first,
                java.util.Collections.emptyList());
    }
}
