package app.editor;

/**
 * The free part of a line, filled from its start (ltr) or from its end (rtl); Span implements it.
 */
public interface Spacing {
    static Spacing ltr(final int start, final int end) {
        return Span.ltr(start, end);
    }

    /**
     * Same range as ltr; only the side items are placed from differs.
     */
    static Spacing rtl(final int start, final int end) {
        return Span.rtl(start, end);
    }

    /**
     * Where an item of this length goes and the space left after it; empty when it does not fit.
     */
    Optional<Pair<Integer, Spacing>> tryFit(int length);

    /**
     * Like tryFit, but places the item even when it overflows the line.
     */
    Pair<Integer, Spacing> fit(int length);
}
