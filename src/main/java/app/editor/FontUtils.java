package app.editor;

import java.awt.Font;

import javax.swing.JComponent;

/** Sets the point size of a component's font, keeping its family. */
public final class FontUtils {
    private FontUtils() {
    }

    public static void setFontSize(final JComponent component, final int size) {
        // The float cast matters, because deriveFont(int) would set the style instead of the size.
        component.setFont(component.getFont().deriveFont((float) size));
    }

    public static void setBoldFontSize(final JComponent component, final int size) {
        // The style is replaced, not added to, so an italic font loses its italic.
        component.setFont(component.getFont().deriveFont(Font.BOLD, (float) size));
    }
}
