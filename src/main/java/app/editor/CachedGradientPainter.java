/*
 * Renders a band one pixel wide and `width` pixels tall through the subclass's paintBand, caching
 * one image per size so repeated requests reuse it. The helpers draw only in column 0, which
 * matches the image width.
 */
package app.editor;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public abstract class CachedGradientPainter {
    private final Map<Integer, BufferedImage> imageCache = new HashMap<Integer, BufferedImage>();

    protected abstract void paintBand(Graphics2D g, int width);

    /**
     * Synchronized so that concurrent callers asking for the same size share one cached image; the
     * cache is never cleared, so each distinct size stays in memory.
     */
    public final synchronized BufferedImage getImage(int width) {
        BufferedImage image;
        if ((image = imageCache.get(width)) == null) {
            BufferedImage bufImage;
            paintBand((bufImage = new BufferedImage(1, width, BufferedImage.TYPE_INT_RGB)).createGraphics(), width);
            imageCache.put(width, image = bufImage);
        }

        return image;
    }

    protected static void paintGradient(Graphics2D g, int y0, int y1, Color color0, Color color1) {
        g.setPaint(new GradientPaint(0, y0, color0, 0, y1, color1));
        GraphicsUtil.fillRect(g, 0, y0, 1, y1 - y0 + 1);
    }

    protected static void paintLine(Graphics g, Color color, int y) {
        g.setColor(color);
        g.drawLine(0, y, 0, y);
    }
}
