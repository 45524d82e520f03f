/*
 * Pairs a list of items with a kind, NORMAL or SEPARATOR, and equals another group only when both
 * the kind and the items are equal. toString lowercases the kind, giving for example <Group
 * separator: [a, b]>.
 */
package app.editor;

import java.util.List;

public final class Group<T> {

    public final Kind kind;
    public final List<T> items;

    public static <T> Group<T> of(final List<T> items, final Group.Kind kind) {
        return new Group<>(items, kind);
    }

    private Group(final List<T> items, final Group.Kind kind) {
        this.items = items;
        this.kind = kind;
    }

    @Override
    public final String toString() {
        return "<Group " + kind.toString().toLowerCase() + ": " + items + '>';
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Group) {
            final Group that = (Group) o;
            return this.kind == that.kind && this.items.equals(that.items);
        }
        return false;
    }

    public enum Kind {
        NORMAL,
        SEPARATOR
    }
}
