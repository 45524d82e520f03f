/*
 * Adapts a Layouter to the AWT LayoutManager interface. Each size query and each layout pass
 * recomputes the whole layout for a width found from the component tree. The minimum size equals
 * the preferred size, and layoutContainer applies the result through LayoutApplier.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public final class LayoutStrategyManager implements LayoutManager {

    private Layouter strategy;

    private LayoutStrategyManager(final Layouter strategy) {
        this.strategy = strategy;
    }

    public static LayoutStrategyManager of(final Layouter strategy) {
        return new LayoutStrategyManager(strategy);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        //not needed
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        //not needed
    }

    @Override
    public final Dimension minimumLayoutSize(final Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public final Dimension preferredLayoutSize(final Container parent) {
        return computeLayout(parent).getBounds().size().toDimension();
    }

    @Override
    public final void layoutContainer(final Container parent) {
        LayoutApplier.apply(computeLayout(parent));
    }

    private LayoutResult computeLayout(final Container parent) {
        final Layouter strategy = this.strategy;

        //search for width
        Container p = parent;
        int width;
        // Walks up from the parent to the first container wider than 20 px, so a parent not yet
        // sized uses an ancestor's width. For example, a 0 px panel inside a 300 px frame gets
        // 300. With no such ancestor the width is Integer.MAX_VALUE.
        while (true) {
            if (p == null) {
                width = Integer.MAX_VALUE;
                break;
            } else {
                width = MathUtil.of(p.getSize()).width();
                if (width > 20) break;
            }
            p = p.getParent();
        }

        return strategy.layout(parent, width);
    }
}
