/*
 * Leaves the drawing, and the reading of settings from a view, to each subclass, and answers the
 * pointer queries of ViewAnnotation with null for every event, position and point.
 */
package app.editor;

import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.View;

/** A view annotation that only paints: no tooltip, no cursor of its own. */
public abstract class AnnotationPainter implements ViewAnnotation {
  @Override
  public abstract void paint(Graphics g, Shape allocation);

  /**
   * Abstract here, so each subclass decides which of the view's attributes it reads.
   */
  @Override
  public abstract void setPropertiesFromAttributes(View view);

  @Override
  public String getToolTipText(final Point point, final Rectangle allocation) {
    return null;
  }

  @Override
  public Cursor getCursorFor(final MouseEvent event, final int pos, final Point point, final Rectangle allocation) {
    return null;
  }
}
