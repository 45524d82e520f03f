/*
 * Draws the busy indicator as eight marks on a circle, shaded from a dark head that fades to the
 * light track color, and rotates the head on each timer tick. installUI starts a SpinnerTimer,
 * which calls advance and repaints; hiding the component stops and discards the timer, and showing
 * it again starts a new one. The eight shades are computed once in the constructor, and paint
 * picks each mark's shade by its distance from head.
 */
package app.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.PanelUI;

public final class SpinnerUI extends PanelUI implements ComponentListener {
    /**
     * 28 by 28, matching the center of 14 used in paint; the minimum, preferred and maximum sizes
     * all return it, so layouts keep it fixed.
     */
    private static final Dimension PREFERRED_SIZE = new Dimension(28, 28);
    private static final BasicStroke STROKE = new BasicStroke(6.0f, 1, 1);
    private static final Color TRACK_COLOR = new Color(204, 204, 204);
    private static final Color HEAD_COLOR = new Color(153, 153, 153);
    private Timer timer;
    /**
     * Index of the darkest mark, kept in 0 to 7.
     */
    private int head = 4;
    private Component component;
    /**
     * colors[0] is HEAD_COLOR and each later index is one eighth closer to TRACK_COLOR; colors[7]
     * has red 153 + 51*7/8 = 197.625, truncated to 197.
     */
    private final Color[] colors = new Color[8];

    public SpinnerUI() {
        for (int i = 0; i < 8; i++) {
            this.colors[i] = new Color(blend(i, HEAD_COLOR.getRed(), TRACK_COLOR.getRed()), blend(i, HEAD_COLOR.getGreen(), TRACK_COLOR.getGreen()), blend(i, HEAD_COLOR.getBlue(), TRACK_COLOR.getBlue()));
        }
    }

    /**
     * Linear blend from from toward to in eighths. For example, step=4, from=153, to=204 gives
     * 153 - (-51*4)/8 = 178.5, which truncates to 178.
     */
    private static int blend(int step, int from, int to) {
        // The cast truncates toward zero, and min caps the channel at 255, the most Color accepts.
        return Math.min((int) (((double) from) - (((double) ((from - to) * step)) / 8.0d)), 255);
    }

    @Override // javax.swing.plaf.ComponentUI
    public final void installUI(JComponent jComponent) {
        super.installUI(jComponent);
        this.component = jComponent;
        jComponent.setBackground(new ColorUIResource(Color.white));
        jComponent.setOpaque(false);
        jComponent.addComponentListener(this);
        startTimer();
    }

    private void startTimer() {
        // A timer is created lazily and reused; componentHidden sets it to null, so showing the
        // component again makes a fresh one.
        if (this.timer == null) {
            this.timer = new SpinnerTimer(this);
        }
        if (!this.timer.isRunning()) {
            this.timer.start();
        }
    }

    @Override // javax.swing.plaf.ComponentUI
    public final void uninstallUI(JComponent jComponent) {
        jComponent.setBackground(null);
        jComponent.removeComponentListener(this);
        // the timer is dropped while the component is hidden
        if (this.timer != null) {
            this.timer.stop();
        }
        super.uninstallUI(jComponent);
    }

    @Override // javax.swing.plaf.ComponentUI
    public final void paint(Graphics graphics, JComponent jComponent) {
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(TRACK_COLOR);
        ((Graphics2D) graphics).setStroke(STROKE);
        for (int i = 0; i < 8; i++) {
            Color[] colorArr = this.colors;
            // Each mark sits 9 pixels from the center at (14, 14): i=0 is below the center at (14,
            // 23) and i=2 to its right at (23, 14), since Swing's y axis grows downward.
            int offsetX = 14 + offsetX(i);
            int offsetY = 14 + offsetY(i);
            int offsetX2 = 14 + offsetX(i);
            int offsetY2 = 14 + offsetY(i);
            // Wraps i - head into 0..7: with head 4, i=4 gets colors[0], the darkest, and i=3 gets
            // 3 - 4 + 8 = 7, the lightest.
            int colorIndex = i - this.head;
            if (i < this.head) {
                colorIndex += 8;
            }
            graphics.setColor(colorArr[colorIndex]);
            graphics.drawLine(offsetX, offsetY, offsetX2, offsetY2);
        }
        graphics.dispose();
    }

    final Component getComponent() {
        return this.component;
    }

    private static int offsetX(int i) {
        return (int) Math.round(Math.sin(angleRadians(i)) * 9.0d);
    }

    private static int offsetY(int i) {
        return (int) Math.round(Math.cos(angleRadians(i)) * 9.0d);
    }

    private static double angleRadians(int i) {
        // i * 360 / 8 is integer math, exactly 45 degrees per step for i in 0..7.
        return Math.toRadians(i * 360 / 8);
    }

    @Override // javax.swing.plaf.ComponentUI
    public final Dimension getMinimumSize(JComponent jComponent) {
        return PREFERRED_SIZE;
    }

    @Override // javax.swing.plaf.ComponentUI
    public final Dimension getPreferredSize(JComponent jComponent) {
        return PREFERRED_SIZE;
    }

    @Override // javax.swing.plaf.ComponentUI
    public final Dimension getMaximumSize(JComponent jComponent) {
        return PREFERRED_SIZE;
    }

    public final void advance() {
        // Decrementing head moves the darkest mark from i=4 at the top toward i=3 at the top
        // right, so on screen the head turns clockwise; below zero it wraps to 7, giving a full
        // turn every eight ticks, 640 milliseconds.
        this.head--;
        if (this.head < 0) {
            this.head = 8 - 1;
        }
        if (this.head >= 8) {
            this.head = 0;
        }
    }

    public final void componentHidden(ComponentEvent componentEvent) {
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
    }

    public final void componentMoved(ComponentEvent componentEvent) {
    }

    public final void componentResized(ComponentEvent componentEvent) {
    }

    public final void componentShown(ComponentEvent componentEvent) {
        startTimer();
    }
}
