package com.lorvoria.editlive.view;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

/** Lookup of the views of the editor pane and of their allocations, for plugins. */
public interface ViewManager {
    /**
     * Looks up by model offset; getViewAtPoint looks up by point instead.
     */
    View getViewAt(int modelPosition);

    View getViewAtPoint(Point point);

    Shape getViewAllocationAt(int modelPosition);

    Shape getViewAllocationFor(View view);

    Shape getViewAllocationFor(Element element);

    /** Null when the element has no view. */
    ViewInfo getViewInfo(Element element);

    int getViewIndexInParent(View view);

    /**
     * The view's resolved CSS values as written; see LiteralAttributeSet.
     */
    LiteralAttributeSet getLiteralAttributeSet(View view);
}
