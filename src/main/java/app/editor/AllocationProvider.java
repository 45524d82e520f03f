package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A class capable of providing a rectangle that represents the area available
 * to draw a border (etc).
 */
public interface AllocationProvider {

    /**
     * @param outsideAlloc the allocation available for the view's margins and
     *        border (outside area)
     * @return the rectangle representing the allocation managed by the view's
     *         border
     */
    Rectangle getInsideAllocation(Shape outsideAlloc);

}
