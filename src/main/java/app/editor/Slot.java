package app.editor;

import java.awt.Component;

/**
 * A component placed on a line, starting at x = start: an IndexedComponent whose index is its start.
 */
public final class Slot extends IndexedComponent {
    public final int start;

    private Slot(final int start, final Component component) {
        super(start, component);
        // Kept twice, as the index and as this field; the two are always equal.
        this.start = start;
    }

    public static Slot of(final int start, final Component component) {
        return new Slot(start, component);
    }
}
