/*
 * Tells whether a component lays out right to left, as the negation of its orientation's
 * left-to-right flag.
 */
package app.editor;

import java.awt.Component;

/**
 * Reading direction of a component.
 */
public final class Orientation {
    private Orientation() {
    }

    public static boolean isRightToLeft(final Component component) {
        return !component.getComponentOrientation().isLeftToRight();
    }
}
