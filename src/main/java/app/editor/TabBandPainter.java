/*
 * Paints a tab background band: three fixed rows at the top, three at the bottom and a vertical
 * gradient between them.
 */
package app.editor;

import java.awt.Color;
import java.awt.Graphics2D;

public final class TabBandPainter extends CachedGradientPainter {
    private static final Color borderColor = new Color(0xfefefe);
    private static final Color lightColor = new Color(0xe0e0e0);
    private static final Color highlightColor = new Color(0xf2f2f2);
    private static final Color shadowColor = new Color(0xf2f2f2);
    private static final Color accentColor = new Color(0xfefefe);
    private static final Color fillColor = new Color(0xf2f2f2);

    @Override
    protected final void paintBand(Graphics2D g, int width) {
        paintLine(g, lightColor, 0);
        paintLine(g, borderColor, 1);
        paintLine(g, borderColor, 2);
        // For a band of 24 rows, the gradient fills rows 3 to 20, and the closing rows are 21, 22
        // and 23.
        paintGradient(g, 3, width - 4, accentColor, fillColor);
        paintLine(g, highlightColor, width - 3);
        paintLine(g, shadowColor, width - 2);
        paintLine(g, lightColor, width - 1);
    }
}
