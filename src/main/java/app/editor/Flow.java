package app.editor;

import java.util.List;

/**
 * An Allocation as the wrap layout names it: the lines laid out, the groups placed aside (hidden)
 * and the rest still to lay out.
 */
public final class Flow<L, G> extends Allocation<L, G> {
    /**
     * These fields are the Allocation's lists under the wrap layout's names. They are kept as
     * given, not copied, so a later change to a passed list shows here.
     */
    public final List<L> lines;
    public final List<G> placed;
    public final List<G> rest;

    private Flow(final List<L> lines, final List<G> placed, final List<G> rest) {
        super(lines, placed, rest);
        this.lines = lines;
        this.placed = placed;
        this.rest = rest;
    }

    public static <L, G> Flow<L, G> of(final List<L> lines, final List<G> placed, final List<G> rest) {
        return new Flow<>(lines, placed, rest);
    }
}
