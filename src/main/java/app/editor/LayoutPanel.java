/*
 * A panel with no layout manager whose children are positioned by a pluggable Layouter, and which
 * reports changes of its bounds to registered listeners. Each doLayout asks the layouter for a
 * placement at the current width and then applies it. setBounds notifies listeners only when the
 * new rectangle differs from the last one dispatched.
 */
package app.editor;

import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;

public final class LayoutPanel extends JPanel {
    private final Layouter layouter;

    public final void addBoundsListener(Consumer<IntRect> listener) {
        boundsListeners.add(listener);
    }

    private final Dispatcher<Function<IntRect, Unit>, IntRect> boundsListeners =
            Dispatcher.createDefault();

    private LayoutPanel(Layouter layouter) {
        super(null);
        this.layouter = layouter;
    }

    public static LayoutPanel create(Layouter layouter) {
        return new LayoutPanel(layouter);
    }

    public final Layouter getLayouter() {
        return this.layouter;
    }

    @Override
    public final void setLayout(LayoutManager mgr) {
        // Null must still pass, because the JPanel constructor itself calls setLayout with the
        // null that the private constructor hands it.
        if (mgr != null) {
            throw new IllegalArgumentException("XPanels don't use LayoutManagers");
        }
        super.setLayout(mgr);
    }

    @Override
    public final void layout() {
        // No op - layout happens in doLayout
    }

    @Override
    public final void doLayout() {
        LayoutResult placement = layouter.layout(this, getWidth());
        LayoutApplier.apply(placement);
    }

    private IntRect lastBounds;

    @Override
    public final void setBounds(Rectangle r) {
        super.setBounds(r);
        IntRect bounds;
        if (!(bounds = IntRect.fromRectangle(r)).equals(lastBounds)) {
            lastBounds = bounds;
            boundsListeners.dispatch(bounds);
        }
    }
}
