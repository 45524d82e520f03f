package com.lorvoria.editlive.view;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.View;

/**
 * Extra painting, tooltip and cursor registered for a tag and applied to each view of that tag.
 * Implementations have a public constructor taking one Object, or none.
 */
public interface ViewAnnotation {
    /** Paints over the view; allocation is the area the view paints itself in. */
    void paint(Graphics g, Shape allocation);

    /** Called when the view reads its attributes again. */
    void setPropertiesFromAttributes(View view);

    /** The tooltip at the point, or null for none. */
    String getToolTipText(Point point, Rectangle allocation);

    /** The cursor over the point, or null to leave it to others. */
    Cursor getCursorFor(MouseEvent event, int pos, Point point, Rectangle allocation);
}
