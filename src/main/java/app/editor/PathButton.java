/*
 * A breadcrumb button for the new navigator style. It is transparent and drawn by PathButtonUI,
 * with fixed padding and a preferred size computed from its text.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.SwingUtilities;

public final class PathButton extends TextButton {
    /**
     * The wider right inset leaves room for the four-pixel point that PathButtonUI draws at the
     * trailing edge.
     */
    private static final Insets padding = new Insets(4, 7, 4, 11);

    public PathButton(String text, boolean isLast) {
        super(text);
        setBackground(new Color(1, 1, 1, 0));
        setOpaque(false);
        setUI(new PathButtonUI());
        if (isLast) {
            // PathButtonUI reads this flag to fill the last button with its pointed shape.
            putClientProperty("islastbutton", Boolean.TRUE);
        }
        setBorderPainted(false);
    }

    @Override
    public final Insets getInsets() {
        return padding;
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension dimension = new Dimension();
        Insets insets = PathButton.padding;
        FontMetrics fontMetrics = getFontMetrics(getFont());
        dimension.width = SwingUtilities.computeStringWidth(fontMetrics, getText());
        dimension.width += insets.left + insets.right;
        // Text 50 pixels wide gives a width of 50 + 7 + 11 = 68; the height is the font's maximum
        // ascent plus descent plus 8.
        dimension.height = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + insets.top + insets.bottom;
        return dimension;
    }
}
