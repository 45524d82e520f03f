package app.editor;

/** List numbers as letters (a, b, ... z, aa, ab) and roman numerals (i, ii, iv), both ways. */
public class NumeralConverter {
    /**
     * Ordered largest first, with the subtractive pairs beside their digits, so the greedy loop
     * below writes 1994 as m, cm, xc, iv.
     */
    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    /**
     * Must stay index-aligned with ROMAN_VALUES.
     */
    private static final String[] ROMAN_DIGITS = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    NumeralConverter() {
    }

    /** Lower-case roman numeral; numbers outside 1 to 3999 stay decimal. */
    public static String formatRoman(final int number) {
        if (number < 1 || number > 3999) {
            return String.valueOf(number);
        }
        final StringBuilder text = new StringBuilder();
        int rest = number;
        // Each value is taken as often as it fits before moving to a smaller one; 3999 is the
        // largest that needs no digit above m.
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            while (rest >= ROMAN_VALUES[i]) {
                text.append(ROMAN_DIGITS[i]);
                rest -= ROMAN_VALUES[i];
            }
        }
        return text.toString();
    }

    /** Lower-case letters: 1 is a, 26 is z, 27 is aa; numbers below 1 stay decimal. */
    public static String formatAlpha(final int number) {
        if (number < 1) {
            return String.valueOf(number);
        }
        final StringBuilder text = new StringBuilder();
        // A base-26 count with no zero digit, hence the minus one: 28 gives b (27 % 26 = 1), then
        // rest 27 / 26 = 1 gives a, so "ab".
        for (int rest = number; rest > 0; rest = (rest - 1) / 26) {
            text.insert(0, (char) ('a' + (rest - 1) % 26));
        }
        return text.toString();
    }

    /** The value of a roman numeral in either case; a smaller digit before a larger one is taken off. 0 for no digits. */
    public static int parseRoman(final String text) {
        int total = 0;
        int next = 0;
        // Read right to left, keeping the largest digit seen so far; "iv" adds 5, then takes off
        // 1, giving 4. Text must not be null.
        for (int i = text.length() - 1; i >= 0; i--) {
            // Characters that are not roman digits count 0.
            final int value = romanValue(text.charAt(i));
            total += value < next ? -value : value;
            next = Math.max(next, value);
        }
        return total;
    }

    /** The number of a letter numbering in either case (a is 1, aa is 27); 0 for no letters. */
    public static int parseAlpha(final String text) {
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = Character.toLowerCase(text.charAt(i));
            // Characters other than letters are skipped; "ab" gives 1 * 26 + 2 = 28.
            if (c >= 'a' && c <= 'z') {
                total = total * 26 + (c - 'a' + 1);
            }
        }
        return total;
    }

    public static String toRoman(final int number) {
        return formatRoman(number);
    }

    public static String toAlpha(final int number) {
        return formatAlpha(number);
    }

    private static int romanValue(final char c) {
        switch (Character.toLowerCase(c)) {
            case 'i': return 1;
            case 'v': return 5;
            case 'x': return 10;
            case 'l': return 50;
            case 'c': return 100;
            case 'd': return 500;
            case 'm': return 1000;
            default: return 0;
        }
    }
}
