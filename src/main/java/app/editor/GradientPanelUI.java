/*
 * Paints a panel background as a vertical gradient from a start colour to an end colour, and
 * forwards every other look-and-feel call to a wrapped PanelUI. The gradient is rendered into a
 * two-pixel-wide image as tall as the component. Each paint stretches that strip across the panel,
 * and the image is rebuilt only when the panel height changes.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

public final class GradientPanelUI extends PanelUI {
    private final PanelUI delegate;
    private Color startColor;
    private Color endColor;
    private BufferedImage cachedImage;

    public GradientPanelUI(PanelUI delegate, Color startColor, Color endColor) {
        this.delegate = delegate;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;
        GradientPanelUI self = this;
        int height = c.getHeight();
        int width = c.getWidth();
        Graphics2D g2dFinal = g2d;
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int heightFinal = height;
        int widthFinal = width + 10;
        Graphics2D g2dGrad = g2dFinal;
        int heightGrad = heightFinal;
        int widthGrad = widthFinal;

        // The cache is keyed on height alone; a width change reuses the strip because it is scaled
        // horizontally anyway. For a panel 300 pixels tall the strip is 2 by 300 and the gradient
        // runs from y 0 to y 300.
        if (self.cachedImage == null || self.cachedImage.getHeight() != heightGrad) {
            self.cachedImage = new BufferedImage(2, heightGrad, BufferedImage.TYPE_INT_RGB);
            Graphics2D gImg = self.cachedImage.createGraphics();
            GradientPaint gp = new GradientPaint(
                    0, 0, self.startColor,
                    0, heightGrad, self.endColor
            );
            gImg.setPaint(gp);
            GraphicsUtil.fillRect(gImg, 0, 0, 2, heightGrad);
            gImg.dispose();
        }

        // Draws the strip scaled to the component width plus 10 pixels and to its full height, so
        // the gradient fills every column.
        g2dGrad.drawImage(self.cachedImage, 0, 0, widthGrad, heightGrad, null);
        g2d.dispose();
    }

    @Override
    public void uninstallUI(JComponent c) {
        // Installation and removal are delegated, so the wrapped UI still sets up or clears the
        // component's defaults.
        delegate.uninstallUI(c);
    }

    @Override
    public boolean contains(JComponent c, int x, int y) {
        return delegate.contains(c, x, y);
    }

    @Override
    public Accessible getAccessibleChild(JComponent c, int i) {
        return delegate.getAccessibleChild(c, i);
    }

    @Override
    public int getAccessibleChildrenCount(JComponent c) {
        return delegate.getAccessibleChildrenCount(c);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        return delegate.getMaximumSize(c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        return delegate.getMinimumSize(c);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return delegate.getPreferredSize(c);
    }

    @Override
    public void installUI(JComponent c) {
        delegate.installUI(c);
    }
}
