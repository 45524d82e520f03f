/*
 * Holds four int insets, in java.awt.Insets order, that cannot change once built; of and
 * fromContainer create them, and toInsets hands out a mutable copy.
 */
package app.editor;

import java.awt.Container;
import java.awt.Insets;

/**
 * Immutable insets: top, left, bottom and right, in the order of java.awt.Insets.
 */
public final class ImmutableInsets {
    public static final ImmutableInsets EMPTY = new ImmutableInsets(0, 0, 0, 0);

    public final int top;
    public final int left;
    public final int bottom;
    public final int right;

    private ImmutableInsets(final int top, final int left, final int bottom, final int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public static ImmutableInsets of(final int top, final int left, final int bottom, final int right) {
        return new ImmutableInsets(top, left, bottom, right);
    }

    /**
     * Copies the container's insets as they are now; later changes to the container do not reach
     * this object.
     */
    public static ImmutableInsets fromContainer(final Container container) {
        final Insets insets = container.getInsets();
        return new ImmutableInsets(insets.top, insets.left, insets.bottom, insets.right);
    }

    /**
     * A new Insets on each call, so a caller may change it without touching this object.
     */
    public final Insets toInsets() {
        return new Insets(top, left, bottom, right);
    }
}
