package app.editor;

/**
 * A CSS length such as "50%", "120px" or "120" read from an attribute value; percentages are
 * taken of a given total, other units count as pixels.
 */
public final class CssLength {
    private final float value;
    private final boolean percentage;

    private CssLength(final float value, final boolean percentage) {
        this.value = value;
        this.percentage = percentage;
    }

    /** Null for a null value or one that does not start with a number. */
    public static CssLength parse(final Object cssValue) {
        if (cssValue == null) {
            return null;
        }
        final String text = cssValue.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        final String unit = LengthUnits.getUnitSuffix(text);
        try {
            final float number = Float.parseFloat(LengthUnits.stripSuffix(text, unit).trim());
            return new CssLength(number, "%".equals(unit));
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    public boolean isPercentage() {
        return percentage;
    }

    /** The length in pixels; a percentage is taken of total, so 25% of 400 gives 100. */
    public float getValue(final float total) {
        return percentage ? value * total / 100f : value;
    }
}
