package app.editor;

/** A CSS font size as read: absolute pixels, a factor of the inherited size, or unsized (the inherited size). */
public final class FontSize {
    private final double amount;
    private final boolean relative;
    private final String asWritten;

    private FontSize(final double amount, final boolean relative, final String asWritten) {
        this.amount = amount;
        this.relative = relative;
        this.asWritten = asWritten;
    }

    public static FontSize absolute(final double pixels, final String asWritten) {
        return new FontSize(pixels, false, asWritten);
    }

    public static FontSize relative(final double factor, final String asWritten) {
        return new FontSize(factor, true, asWritten);
    }

    public static FontSize unsized(final String asWritten) {
        // An unsized value is a factor of 1.0, so it resolves to the inherited size.
        return new FontSize(1.0, true, asWritten);
    }

    /** The size in pixels; the inherited size is asked for only when this size depends on it. */
    public double resolve(final Supplier<Double> parentSize) {
        // An absolute size never calls the supplier. A relative size of 1.5 over a parent of 16
        // gives 24.
        return relative ? amount * parentSize.get().doubleValue() : amount;
    }

    @Override
    public String toString() {
        // This is the text as written, not the resolved size.
        return asWritten;
    }
}
