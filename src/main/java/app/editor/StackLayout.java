/*
 * Lays out every child over the same area, the parent's inner rectangle, so the children overlap.
 * The preferred and minimum sizes come from the child size that ranks highest under
 * ComponentUtils.SIZE_ORDER, plus the insets; a parent with no children reports just its insets.
 * Constraints are ignored and the maximum size is unbounded.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Arrays;

/**
 * Places all components on top of each other,
 * each filling the inner area of the container.
 */
public final class StackLayout implements LayoutManager2 {

    @Override
    public final void addLayoutComponent(String name, Component comp) {
        //nothing to do
    }

    @Override
    public final void removeLayoutComponent(Component comp) {
        //nothing to do
    }

    @Override
    public final Dimension preferredLayoutSize(Container parent) {
        return sizeOf(parent, ComponentUtils.PREFERRED_SIZE);
    }

    @Override
    public final Dimension minimumLayoutSize(Container parent) {
        return sizeOf(parent, ComponentUtils.MINIMUM_SIZE);
    }

    private static Dimension sizeOf(Container parent, Function<Component, Dimension> sizeFunction) {
        Dimension base = Lists2
                .maxOf(Lists.mapList(sizeFunction, Arrays.asList(parent.getComponents())),
                        ComponentUtils.SIZE_ORDER)
                .orElse(new Dimension(0, 0));
        final Insets insets = parent.getInsets();
        // For example, a largest child of 100 x 40 with insets of 5 on every side gives 110 x 50.
        return new Dimension(base.width + insets.left + insets.right, base.height + insets.top + insets.bottom);
    }

    @Override
    public final Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public final void layoutContainer(Container parent) {
        //resize everything to entire size
        final Insets insets = parent.getInsets();
        final int top = insets.top;
        final int left = insets.left;
        // A 200 x 100 parent with insets of 5 on every side puts each child at (5, 5) with a size
        // of 190 x 90.
        final int width = parent.getWidth() - insets.left - insets.right;
        final int height = parent.getHeight() - insets.top - insets.bottom;
        for (Component component : parent.getComponents()) {
            component.setBounds(left, top, width, height);
        }
    }

    @Override
    public final void addLayoutComponent(Component comp, Object constraints) {
        //nothing to do
    }

    @Override
    public final float getLayoutAlignmentX(Container target) {
        // Reports centred alignment on both axes for layout managers that ask for it.
        return 0.5f;
    }

    @Override
    public final float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public final void invalidateLayout(Container target) {
        //nothing to do
    }
}
