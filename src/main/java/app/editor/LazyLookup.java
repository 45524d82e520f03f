package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Converts font size strings to their font size.<br>
 * Values that can't be parsed give {@link FontSizes#EMPTY}.<br>
 * Handles the suffixes pt, px, %, ex and em, and plain numbers.<br>
 * Can also return keyword sizes like "small", "medium", "large"...
 */
public class LazyLookup {

    private LazyLookup() {
    }

    private static final Log LOG = LogFactory.getLog(LazyLookup.class);

    /**
     * A null size gives EMPTY. Anything else is parsed from its toString(). integerMode only
     * matters for a number without a unit.
     */
    public static FontSize parse(Object size, Supplier<Boolean> integerMode) {
        return size == null ? FontSizes.EMPTY : parseSize(size.toString(), integerMode);
    }

    private static FontSize parseSize(String rawSize, Supplier<Boolean> applyFontTag) {
        try {
            // Trimmed and lower-cased, so " 12PT" matches the pt suffix. The log message still
            // shows rawSize as given.
            String size = rawSize.trim().toLowerCase();
            // Suffixes are checked before keywords, so a keyword ending in pt, px, %, ex or em
            // would never reach KEYWORD_SIZES.
            if (size.endsWith("pt")) {
                // pt are 1/72 of an inch
                return FontSizes.fromPoints(Double.parseDouble(stripSuffix(size, 2)), size);
            } else if (size.endsWith("px")) {
                // px are device dependent pixels
                return FontSizes.fromPixels(Double.parseDouble(stripSuffix(size, 2)), size);
            } else if (size.endsWith("%")) {
                // % are defined by whatever the element font size is
                return FontSizes.fromPercent(Double.parseDouble(stripSuffix(size, 1)), size);
            } else if (size.endsWith("ex")) {
                // ex are defined by the height of lowercase x
                return FontSizes.fromEx(Double.parseDouble(stripSuffix(size, 2)), size);
            } else if (size.endsWith("em")) {
                // em are relative to the font size
                return FontSizes.fromEm(Double.parseDouble(stripSuffix(size, 2)), size);
            } else if (FontSizes.KEYWORD_SIZES.containsKey(size)) {
                // we might have something like: small, large, inherit...
                return FontSizes.KEYWORD_SIZES.get(size);
            } else {
                // Plain numbers and unknown words end up here.
                return parsePlainSize(size, applyFontTag);
            }
        } catch (NumberFormatException ne) {
            // The number in front of a unit suffix didn't parse.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invalid font size: " + rawSize + ". " + " This style attribute will be ignored. ");
            }
            return FontSizes.EMPTY;
        }
    }

    /**
     * When applyFontTag gives true, the number is floored to a font tag level, e.g. "3.7" gives
     * level 3, which is MEDIUM. Otherwise it is pixels, e.g. "12" gives 12px. Unparseable text
     * gives EMPTY without logging.
     */
    private static FontSize parsePlainSize(String size, Supplier<Boolean> applyFontTag) {
        try {
            double v = Double.parseDouble(size);
            return applyFontTag.get()
                    ? FontSizes.fromLevel((int) Math.floor(v))
                    : FontSizes.fromPixels(v, size);
        } catch (NumberFormatException e) {
            return FontSizes.EMPTY;
        }
    }

    /**
     * The caller has already checked the suffix. For "pt" alone this leaves "", which fails to
     * parse and so gives EMPTY.
     */
    private static String stripSuffix(String size, int suffixLength) {
        return size.substring(0, size.length() - suffixLength);
    }

}
