package app.editor;

import com.lorvoria.editlive.view.ViewInfo;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Helpers for view shapes: bounding rectangles, view lookup and the view tree.
 */
public final class ShapeUtils {
    private ShapeUtils() {
    }

    /**
     * A new rectangle bounding the shape, so callers may change it.
     */
    public static Rectangle toRectangle(final Shape shape) {
        // Shape.getBounds returns a new Rectangle on each call, so changing it leaves the shape
        // alone.
        return shape.getBounds();
    }

    public static Rectangle getBounds(final Shape shape) {
        // Same as toRectangle.
        return toRectangle(shape);
    }

    /**
     * The view of the element with its allocation, or null when the element has no view or the
     * layout has no shape for it. The inside allocation is the view's own when it is an
     * AllocationProvider, else the whole allocation.
     */
    public static ViewInfo getViewInfo(final Element element, final EditorLayout layout) {
        // Starts at the view for the element's first offset and walks up until it reaches the view
        // of this exact element. Elements are compared by identity.
        View view = layout.getViewAtPosition(element.getStartOffset());
        while (view != null && view.getElement() != element) {
            view = view.getParent();
        }
        if (view == null) {
            return null;
        }
        // A view can exist while the layout has no shape for it; that case gives null as well.
        final Shape shape = layout.getViewShape(view);
        if (shape == null) {
            return null;
        }
        final Rectangle allocation = toRectangle(shape);
        final Rectangle inside = view instanceof AllocationProvider
                ? ((AllocationProvider) view).getInsideAllocation(allocation)
                : allocation;
        return new ViewInfoImpl(view, allocation, inside);
    }

    /**
     * Index of the view among its parent's children, or -1 when it has no parent.
     */
    public static int getIndexInParent(final View view) {
        final View parent = view.getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getViewCount(); i++) {
                // Compared by identity, so the search is linear in the child count.
                if (parent.getView(i) == view) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The view and its ancestors that are of the given type, outermost first.
     */
    public static <T> List<T> findAllOfType(final View view, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (View v = view; v != null; v = v.getParent()) {
            if (type.isInstance(v)) {
                // Inserting at 0 reverses the walk. For a matching view v inside a matching parent
                // p, the result is [p, v].
                found.add(0, type.cast(v));
            }
        }
        return found;
    }
}
