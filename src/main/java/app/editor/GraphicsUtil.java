/*
 * AWT painting helpers that set a colour and then draw or fill rectangles, paint icons and images
 * at computed positions, toggle antialiasing and build colours with a chosen alpha. The helpers
 * that take a colour set it on the Graphics, and drawStrokedOutline also sets the stroke; neither
 * is restored afterwards.
 */
package app.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.ImageObserver;

import javax.swing.Icon;

public final class GraphicsUtil {
  /**
   * Fully transparent black, with all four components zero.
   */
  public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

  public static void drawOutline(final Graphics g, final IntRect rect, final Color color) {
    g.setColor(color);
    // AWT drawRect covers width+1 by height+1 pixels, so the outline reaches one pixel past a fill
    // of the same rectangle.
    g.drawRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  public static void drawOutlineRect(final Graphics g, final int x, final int y, final int width, final int height, final Color color) {
    g.setColor(color);
    g.drawRect(x, y, width, height);
  }

  public static void fillRect(final Graphics g, final int x, final int y, final int width, final int height) {
    // Paints with whatever colour the Graphics currently holds.
    g.fillRect(x, y, width, height);
  }

  public static void fillBox(final Graphics g, final IntRect rect, final Color color) {
    g.setColor(color);
    g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  public static void fillRectangle(final Graphics g, final Rectangle rect, final Color fillColor) {
    g.setColor(fillColor);
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
  }

  public static void fillColoredRect(final Graphics g, final int x, final int y, final int width, final int height, final Color color) {
    g.setColor(color);
    fillRect(g, x, y, width, height);
  }

  public static void drawShadowBox(final Graphics g, final int width, final int height, final Color outlineColor, final Color fillColor) {
    // The box sits 3 pixels right and down from the origin and is filled first so the outline
    // stays on top. With width 10 the outline spans x 3 to 13.
    final int off = 3;
    fillColoredRect(g, off, off, width, height, fillColor);
    drawOutlineRect(g, off, off, width, height, outlineColor);
  }

  public static void paintIconAt(final Component component, final Graphics g, final Icon icon, final KeymapUtils pos) {
    icon.paintIcon(component, g, pos.getX(), pos.getY());
  }

  public static void paintIconInShape(final Component component, final Graphics graphics, final Icon icon, final Shape clip) {
    // The icon goes where Positioner places an icon of its size inside the clip's bounding box;
    // the Graphics is not clipped to the shape.
    final IntRect shapeBounds = IntRect.of(ShapeUtils.getBounds(clip));
    final IconSize iconSize = IconSize.of(icon);
    paintIconAt(component, graphics, icon, Positioner.of(shapeBounds, iconSize).getOrigin());
  }

  public static void drawStrokedOutline(final Graphics2D g2d, final IntRect rect, final String strokePaint, final int strokeWidth) {
    // The stroke width stays set on the Graphics2D after this call.
    g2d.setStroke(new BasicStroke(strokeWidth));
    drawOutline(g2d, rect, CssColorParser.parseColor(strokePaint));
  }

  /**
   * Both antialiasing helpers need a Graphics2D; any other Graphics fails the cast with a
   * ClassCastException.
   */
  public static void enableAntialiasing(final Graphics g) {
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  }

  public static void disableAntialiasing(final Graphics g) {
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  public static void drawImageAt(final Graphics graphics, final Image source, final IntRect location, final ImageObserver observer) {
    graphics.drawImage(source, location.getX(), location.getY(), observer);
  }

  /**
   * The int is read as 0xRRGGBB with higher bits ignored, and alpha must lie in 0.0 to 1.0 or
   * Color throws. For example, withAlpha(0xFF0000, 0.5f) gives half-transparent red.
   */
  public static Color withAlpha(final int base, final float alpha) {
    return withAlpha(new Color(base), alpha);
  }

  private static Color withAlpha(final Color base, final float alpha) {
    final float[] comp = base.getRGBColorComponents(null);
    return new Color(comp[0], comp[1], comp[2], alpha);
  }

  public static void clearBackground(final Component component) {
    // Keeps the component's RGB but makes the background fully transparent.
    component.setBackground(withAlpha(component.getBackground(), 0));
  }
}
