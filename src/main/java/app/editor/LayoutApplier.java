package app.editor;

import java.awt.Component;

public final class LayoutApplier {

    /**
     * Applies layout to the components
     * by hiding the excluded components
     * and showing and positioning the included ones.
     *
     * @param result to be applied.
     */
    public static void apply(final LayoutResult result) {
        // Hiding runs first, so a component listed in both lists ends up visible.
        for (Component component : result.getExcluded()) {
            component.setVisible(false);
        }

        // Only direct children are applied; nested included lists are not visited.
        for (LayoutResult included : result.getIncluded()) {
            final LayoutResult realNode = included;
            final Component component = realNode.getComponent();
            component.setVisible(true);

            component.setBounds(realNode.getBounds().toRectangle());
        }
    }
}
