/*
 * Shows and hides a fixed toolbar component by adding it to a parent component and removing it
 * again, with each change queued through SwingTasks.invokeLater. Both positioning calls do
 * nothing, so where the child sits depends only on the parent's layout. Visibility is read from
 * whether the child currently has a parent.
 */
package app.editor;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;

import javax.swing.JComponent;
import javax.swing.text.Element;

/**
 * @exclude
 */
public final class ComponentToolbar implements InlineToolbar {

    /**
     * The parent {@code JComponent}; most likely the {@code JToolbar}.
     */
    private final JComponent parent;

    /**
     * To be added to the parent
     */
    private final JComponent child;

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static ComponentToolbar create(final JComponent parent, final JComponent child) {
        return new ComponentToolbar(parent, child);
    }

    private ComponentToolbar(final JComponent parent, final JComponent child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public final void updateBounds(final Element element) {
        // does nothing
    }

    @Override
    public final void repositionAtCurrentPoint() {
        // do nothing
    }

    @Override
    public final void hideToolbar() {
        SwingTasks.invokeLater(new SideEffect() {
            @Override
            public final void runEffect() {
                parent.remove(child);
                // Revalidating and repainting make the parent lay out again and clear the area the
                // child used.
                parent.revalidate();
                parent.repaint();
            }
        });
    }

    @Override
    public final void showToolbar() {
        SwingTasks.invokeLater(new SideEffect() {
            @Override
            public final void runEffect() {
                parent.add(child);
                parent.revalidate();
                parent.repaint();
            }
        });
    }

    @Override
    public final boolean isVisible() {
        // Because adding and removing are queued, this can still report the old state just after
        // showToolbar or hideToolbar returns.
        return child.getParent() != null;

    }

}
