/*
 * Paints a button background band: one top-colour row at each end and a vertical gradient between
 * them. For a band of 24 rows, the gradient covers rows 1 to 22.
 */
package app.editor;

import java.awt.Color;
import java.awt.Graphics2D;

public final class ButtonBandPainter extends CachedGradientPainter {
    private static final Color topColor = new Color(0xe3e3e3);
    private static final Color middleColor = new Color(0xcdcdcd);
    private static final Color bottomColor = new Color(0xcecece);

    @Override
    protected final void paintBand(Graphics2D g, int width) {
        paintLine(g, topColor, 0);
        paintGradient(g, 1, width - 2, middleColor, bottomColor);
        paintLine(g, topColor, width - 1);
    }
}
