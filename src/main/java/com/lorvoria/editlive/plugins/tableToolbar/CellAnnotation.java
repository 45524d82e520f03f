/*
 * Frames a td or th view according to the shared HeaderMappings: setPropertiesFromAttributes
 * records the view's element, and paint and getToolTipText both read that element and the mappings
 * flag, so nothing is drawn or shown while mappings are off. colorFor picks the frame colour, and
 * the tooltip is a translated label followed by the cell's header ids.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.plugins.Translator;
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
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.View;

/**
 * Marks a td or th while header mappings are shown: a header cell gets a blue frame, a cell that
 * names its headers an orange one and their ids as its tooltip.
 */
public final class CellAnnotation implements ViewAnnotation {
  private static final Color HEADER = new Color(40, 100, 220);
  private static final Color MAPPED = new Color(230, 140, 20);

  private final HeaderMappings mappings;
  private Element cell;

  /** Made through registerViewAnnotation, whose argument is the plugin's HeaderMappings. */
  public CellAnnotation(final Object mappings) {
    // Any other argument type fails here with a ClassCastException, so the annotation must be
    // registered with the plugin's HeaderMappings.
    this.mappings = (HeaderMappings) mappings;
  }

  @Override
  public void setPropertiesFromAttributes(final View view) {
    // The stored element is what paint and the tooltip look at; until this is called it is null
    // and neither draws nor shows anything.
    cell = view.getElement();
  }

  @Override
  public void paint(final Graphics g, final Shape allocation) {
    final Color color = colorFor(cell);
    if (color == null || allocation == null) {
      return;
    }
    final Graphics2D g2 = (Graphics2D) g;
    final Stroke stroke = g2.getStroke();
    final Color old = g2.getColor();
    final Rectangle r = allocation.getBounds();
    g2.setColor(color);
    g2.setStroke(new BasicStroke(2));
    // The 2-pixel stroke is centred on the path, so the inset keeps it inside the allocation: for
    // bounds 0,0,50,20 the rectangle is 1,1,47,17 and the ink spans columns 0 to 49.
    g2.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
    // The Graphics is shared with the views painted after this one, so the stroke and colour are
    // put back.
    g2.setStroke(stroke);
    g2.setColor(old);
  }

  private Color colorFor(final Element element) {
    if (element == null || !mappings.isEnabled()) {
      return null;
    }
    // A th is tested first, so a header cell that also has a headers attribute still gets the blue
    // frame.
    if (ElementUtils.hasTag(element, HTML.Tag.TH)) {
      return HEADER;
    }
    return HeaderMappings.headerIds(element).isEmpty() ? null : MAPPED;
  }

  @Override
  public String getToolTipText(final Point point, final Rectangle allocation) {
    if (cell == null || !mappings.isEnabled() || !allocation.contains(point)) {
      return null;
    }
    final List<String> ids = HeaderMappings.headerIds(cell);
    // For ids h1 and h2 the text is the translated label, a space, then "h1 h2".
    return ids.isEmpty() ? null : new Translator(TableToolbarPlugin.class).getString(11) + ' ' + String.join(" ", ids);
  }

  @Override
  public Cursor getCursorFor(final MouseEvent event, final int pos, final Point point, final Rectangle allocation) {
    return null;
  }
}
