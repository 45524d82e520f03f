/*
 * Grid and selection colours for the grid popup, read once from the look and feel's table
 * settings, with fallbacks.
 */
package app.editor;

import java.awt.Color;

import javax.swing.UIManager;

public final class TableColors {
    public static final Color gridColor = getColor("Table.gridColor", Color.gray, Color.white);
    public static final Color selectionColor = ColorUtils.firstNonNull(new Color[]{UIManager.getColor("Table.selectionBackground"), Color.white});

    /**
     * Falls back when the key is missing or equals blockedColor, so a white grid colour becomes
     * gray.
     */
    private static Color getColor(String key, Color defaultColor, Color blockedColor) {
        Color color = UIManager.getColor(key);
        if (color != null && !color.equals(blockedColor)) {
            return color;
        }
        return defaultColor;
    }
}
