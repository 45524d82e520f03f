/*
 * Paints PathButton as a vertical gradient fill, then an antialiased two-line chevron at the
 * trailing edge, then the standard text. The button flagged islastbutton is filled with a pointed
 * shape, while every other button fills its whole rectangle. In right-to-left orientation the
 * chevron moves to the left edge and the text shifts 4 pixels right.
 */
package app.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public final class PathButtonUI extends BasicButtonUI {
    private static Color borderColor = new Color(14408667);
    private static Color gradientTop = new Color(16711422);
    private static Color gradientBottom = new Color(15921906);

    @Override
    public final void paint(Graphics graphics, JComponent component) {
        Graphics2D g2 = (Graphics2D) graphics;
        boolean lastButton = Boolean.TRUE.equals(component.getClientProperty("islastbutton"));
        boolean leftToRight = component.getComponentOrientation().isLeftToRight();
        Component target = component;
        Graphics2D fillG = g2;
        // The gradient runs from the top row to the bottom row of the button.
        g2.setPaint(new GradientPaint(0.0F, 0.0F, gradientTop, 0.0F, target.getHeight() - 1, gradientBottom));
        Component sized = target;
        Shape shape;
        if (lastButton) {
            int width = sized.getWidth();
            int height = sized.getHeight();
            int right = width;
            int tip;
            int left;
            if (leftToRight) {
                // Left to right with width 60: tip is 59, right is 55 and left is 0, so the fill
                // ends in a point at x 59. Right to left: the point sits at x 0 and the fill
                // starts at x 4.
                right = (tip = right - 1) - 4;
                left = 0;
            } else {
                tip = right;
                left = 4;
            }
            GeneralPath path;
            (path = new GeneralPath()).moveTo((float) right, 0.0F);
            path.lineTo((float) left, 0.0F);
            path.lineTo(0.0F, (float) height / 2.0F);
            path.lineTo((float) left, (float) height);
            path.lineTo((float) right, (float) height);
            path.lineTo((float) tip, (float) height / 2.0F);
            path.lineTo((float) right, 0.0F);
            shape = path;
        } else {
            shape = new Rectangle(0, 0, sized.getWidth(), sized.getHeight());
        }
        fillG.fill(shape);
        JComponent painted = component;
        Graphics2D lineG = g2;
        int right = painted.getWidth() - 1;
        int bottom = painted.getHeight() - 1;
        // With width 60, right is 59 and notch is 55, so the chevron runs from (55, 0) to (59,
        // middle) to (55, bottom).
        int notch = right - 4;
        lineG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        lineG.setColor(borderColor);
        if (leftToRight) {
            lineG.drawLine(notch, 0, right, bottom / 2);
            lineG.drawLine(right, bottom / 2, notch, bottom);
        } else {
            lineG.drawLine(4, 0, 0, bottom / 2);
            lineG.drawLine(0, bottom / 2, 4, bottom);
        }
        // Antialiasing is reset to the default before the text is drawn.
        lineG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        component = component;
        super.paint(graphics, component);
    }

    @Override
    protected final void paintText(Graphics graphics, AbstractButton button, Rectangle rectangle, String text) {
        // In right-to-left orientation the text moves 4 pixels right to clear the chevron on the
        // left edge.
        Rectangle shifted = button.getComponentOrientation().isLeftToRight() ? rectangle : new Rectangle(rectangle.x + 4, rectangle.y, rectangle.width, rectangle.height);
        String labelText = text;
        Rectangle bounds = shifted;
        AbstractButton target = button;
        super.paintText(graphics, button, bounds, labelText);
    }
}
