package app.editor;

/** An immutable running sum of numbers and numeric strings. */
public final class NumberSum {
    private final boolean invalid;
    private final float total;
    private final Object badOperand;

    /**
     * @param invalid whether an operand so far was not a number
     * @param total the sum of the readable operands
     * @param badOperand the first operand that was not a number, or null
     */
    public NumberSum(final boolean invalid, final float total, final Object badOperand) {
        this.invalid = invalid;
        this.total = total;
        this.badOperand = badOperand;
    }

    /**
     * Adds a Number, or a string read as a float; anything else marks the sum invalid.
     */
    public NumberSum plus(final Object operand) {
        // Once invalid, further operands are ignored, so badOperand stays the first one that was
        // not a number.
        if (invalid) {
            return this;
        }
        if (operand instanceof Number) {
            // E.g. a sum of 1.5 plus Integer 2 plus "0.25" gives 3.75. Adding "abc" after that
            // makes it invalid with badOperand "abc".
            return new NumberSum(false, total + ((Number) operand).floatValue(), null);
        }
        if (operand instanceof String) {
            try {
                // parseFloat also accepts surrounding whitespace, "1e3" and "NaN".
                return new NumberSum(false, total + Float.parseFloat((String) operand), null);
            } catch (NumberFormatException e) {
                return new NumberSum(true, total, operand);
            }
        }
        // null lands here too, making the sum invalid with badOperand null.
        return new NumberSum(true, total, operand);
    }

    /**
     * @throws NumberFormatException when an operand was not a number
     */
    public float floatValue() {
        if (invalid) {
            throw new NumberFormatException("Not a number: " + badOperand);
        }
        return total;
    }
}
