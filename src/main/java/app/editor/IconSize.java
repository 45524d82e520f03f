/*
 * Records an icon's width and height, read once from the icon when the value is built.
 */
package app.editor;

import javax.swing.Icon;

/**
 * The size of an icon.
 */
public final class IconSize extends MathUtil {
    private IconSize(final int width, final int height) {
        super(width, height);
    }

    public static IconSize of(final Icon icon) {
        return new IconSize(icon.getIconWidth(), icon.getIconHeight());
    }
}
