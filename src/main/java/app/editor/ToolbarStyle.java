package app.editor;

import java.awt.Color;
import java.awt.Insets;

/**
 * @exclude
 */
public final class ToolbarStyle {

    /**
     * A fixed 5 px padding is used when the Lorvoria look and feel is on. It is a shared mutable
     * Insets instance, so it must not be changed.
     */
    public static final Insets padding = new Insets(5, 5, 5, 5);
    public static final Color borderColor = Color.LIGHT_GRAY;
    public static final Color backgroundColor = new Color(0xf0f0f0);
}
