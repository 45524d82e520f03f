/*
 * Holds one node of a computed layout: the component, the bounds it should get, its already
 * positioned children to show and its children to hide. Layout strategies build these trees, and
 * LayoutApplier walks one level of them, hiding the excluded components and giving each included
 * one its bounds. Fields are never reassigned after creation; moveTo returns a new node.
 */
package app.editor;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

public final class LayoutResult {

    private final Component component;       //component to be positioned
    private final IntRect bounds;            //position of this component
    private final List<LayoutResult> included;                  //positioned children
    private final List<Component> excluded;  //children to be hidden

    private LayoutResult(
            final Component component,
            final IntRect bounds,
            final List<LayoutResult> included,
            final List<Component> excluded) {
        this.component = component;
        this.bounds = bounds;
        this.included = included;
        this.excluded = excluded;
    }

    public static LayoutResult create(
            final Component component,
            final IntRect shape,
            final List<LayoutResult> included,
            final List<Component> excluded) {
        return new LayoutResult(component, shape, included, excluded);

    }

    public static LayoutResult create(
            final Component component,
            final IntRect shape) {
        // The two-argument form is for leaves, with no included and no excluded children.
        return create(component, shape, Collections.emptyList(), Collections.emptyList());

    }

    public final Component getComponent() {
        return component;
    }

    public final IntRect getBounds() {
        return bounds;
    }

    /**
     * @return all positioned children, which are to be shown.
     */
    public final List<LayoutResult> getIncluded() {
        // Callers get a read-only view, while the list passed to create is kept as given rather
        // than copied.
        return Collections.unmodifiableList(included);
    }

    /**
     * @return all components which are to be hidden.
     */
    public final List<Component> getExcluded() {
        return Collections.unmodifiableList(excluded);
    }

    /**
     * Only this node's bounds change; the new node shares the same included and excluded lists, so
     * children keep their bounds.
     */
    public final LayoutResult moveTo(final KeymapUtils position) {
        return new LayoutResult(
                component, bounds.moveTo(position), included, excluded
        );
    }

    @Override
    public final String toString() {
        // Needs a non-null component, since its class name is printed.
        return "LayoutResult{" +
                "component=(" + component.getClass().getSimpleName() + ")" +
                ", position=" + bounds +
                ", included=" + included +
                ", excluded=" + excluded +
                '}';
    }

    @Override
    public final boolean equals(final Object o) {
        final LayoutResult resultRel = (LayoutResult) o;
        return component.equals(resultRel.component)
                && bounds.equals(resultRel.bounds)
                && included.equals(resultRel.included)
                && excluded.equals(resultRel.excluded);
    }
}
