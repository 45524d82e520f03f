/*
 * Paints a dashed blue frame around a table view, but only when the shared TableAnnotationHandler
 * reports that view's element as marked. setPropertiesFromAttributes records the element, and
 * HeaderActionsInstaller decides which table is marked, so at most that table is framed. The
 * annotation supplies no tooltip or cursor.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import app.editor.TableAnnotationHandler;

import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.text.Element;
import javax.swing.text.View;

/** Draws a dashed frame round the table the handler marks (the table whose header mappings show). */
public final class TableAnnotation implements ViewAnnotation {
  /**
   * 2 pixels wide, 6 pixels drawn and 4 skipped, miter limit 10 and phase 0; a BasicStroke is
   * immutable, so one instance serves every table.
   */
  private static final Stroke DASHED = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
      new float[] {6, 4}, 0);

  private final TableAnnotationHandler handler;
  private Element table;

  /** Made through registerViewAnnotation, whose argument is the plugin's TableAnnotationHandler. */
  public TableAnnotation(final Object handler) {
    this.handler = (TableAnnotationHandler) handler;
  }

  @Override
  public void setPropertiesFromAttributes(final View view) {
    table = view.getElement();
  }

  @Override
  public void paint(final Graphics g, final Shape allocation) {
    // Tables the handler has not marked paint nothing extra.
    if (allocation == null || !handler.isMarked(table)) {
      return;
    }
    final Graphics2D g2 = (Graphics2D) g;
    final Stroke stroke = g2.getStroke();
    final Color old = g2.getColor();
    final Rectangle r = allocation.getBounds();
    g2.setColor(new Color(40, 100, 220));
    g2.setStroke(DASHED);
    // Uses the same inset as the cell frame, so the 2-pixel stroke stays inside the table's
    // allocation.
    g2.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
    g2.setStroke(stroke);
    g2.setColor(old);
  }

  @Override
  public String getToolTipText(final Point point, final Rectangle allocation) {
    return null;
  }

  @Override
  public Cursor getCursorFor(final MouseEvent event, final int pos, final Point point, final Rectangle allocation) {
    return null;
  }
}
