/*
 * Holds border settings as one combined BorderSpec, one BorderSpec per side, and two separate line
 * styles. applyBorder parses a border string with BorderParser into the width, radius and color
 * fields, then folds whichever of them are present into the combined spec. scaleAll, getSize,
 * getBorderSize and resolveColor read only that combined spec. The three set*Sides methods split a
 * space-separated value into one to four tokens and parse each token as a style, a width or a
 * color. They pass the tokens with a BorderSpec setter to the apply helpers, which reassign the
 * per-side fields with the specs the setter returns.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;

public class BorderAttributes {

    private static final Log log = LogFactory.getLog(BorderAttributes.class);

    /**
     * The combined spec is written only by reset and applyBorder, and it is the only spec the
     * resolve methods read; the per-side fields below are written by the set*Sides methods and
     * reset.
     */
    protected BorderSpec all = BorderSpec.DEFAULT;
    protected BorderSpec bottom = BorderSpec.DEFAULT;
    protected BorderSpec left = BorderSpec.DEFAULT;
    protected BorderSpec right = BorderSpec.DEFAULT;
    protected BorderSpec top = BorderSpec.DEFAULT;

    /**
     * Line styles are kept apart from the BorderSpec fields; only their setters and reset change
     * them.
     */
    private LineStyle outlineStyle = LineStyle.EMPTY;
    private LineStyle style = LineStyle.EMPTY;
    /**
     * A value of -1 marks width or radius as absent, so applyBorder leaves that part of the
     * combined spec as it is; reset does not touch width, radius or color, so they keep the last
     * parsed values.
     */
    protected int width = -1;
    protected int radius = -1;
    protected Color color;

    protected final void reset() {
        this.all = BorderSpec.DEFAULT;
        this.left = BorderSpec.DEFAULT;
        this.right = BorderSpec.DEFAULT;
        this.top = BorderSpec.DEFAULT;
        this.bottom = BorderSpec.DEFAULT;
        this.outlineStyle = LineStyle.EMPTY;
        this.style = LineStyle.EMPTY;
    }

    protected final int scaleAll(int scale) {
        return all.resolveStyle(scale);
    }

    /**
     * Delegates to getSize, which hands -1 to resolveWidth as the max argument.
     */
    public final int getBorderSize() {
        return getSize(-1);
    }

    protected final int getSize(int max) {
        return all.resolveWidth(max);
    }

    protected final Color resolveColor(Color defaultColor) {
        return all.resolveColor(defaultColor);
    }

    /**
     * Parsing runs first so the fields hold the new values before they are folded in, in the order
     * style, width, color; a -1 or null value leaves that property of the combined spec unchanged.
     */
    public final void applyBorder(final String border) {
        try {
            parseBorder(border);
            if (radius != -1) {
                all = all.withStyle(radius);
            }
            if (width != -1) {
                all = all.withWidth(width);
            }
            if (color != null) {
                all = all.withColor(color);
            }
        } catch (Exception ex) {
            // Any failure in parsing or in the with* calls is logged at debug level and swallowed;
            // if it happens after parseBorder returns, the fields already hold the new values
            // while the combined spec may be only partly updated.
            log.debug("An exception occurred while parsing the border attribute.", ex);
        }
    }

    /**
     * Overwrites all three fields with whatever the parsed spec reports, so a later step in
     * applyBorder skips any value that comes back as -1 or null.
     */
    protected final void parseBorder(final String str) {
        final BorderSpec parsedValue = BorderParser.parseBorder(str);
        this.radius = parsedValue.getStyle();
        this.width = parsedValue.getWidth();
        this.color = parsedValue.getColor();
    }

    /**
     * Null or empty input changes nothing, and so do five or more tokens, since no case matches
     * them; splitting on a single space means "1 2" gives two tokens while "1  2" gives three, the
     * middle one empty.
     */
    protected final void setPixelSides(Object value) {
        if (value == null || "".equals(value)) {
            return;
        }
        final String[] all_sides = value.toString().split(" ");
        switch (all_sides.length) {
            case 1:
                applyAllSides(BorderParser.parseStyle(all_sides[0]), BorderSpec.STYLE_SETTER);
                break;
            case 2:
                // Two tokens, e.g. "a b": top and bottom get a, right and left get b.
                applyVerticalHorizontal(BorderParser.parseStyle(all_sides[0]), BorderParser.parseStyle(all_sides[1]),
                        BorderSpec.STYLE_SETTER);
                break;
            case 3:
                // Three tokens, e.g. "a b c": top gets a, right and left get b, bottom gets c.
                applyTopBottomSides(BorderParser.parseStyle(all_sides[0]), BorderParser.parseStyle(all_sides[1]),
                        BorderParser.parseStyle(all_sides[2]), BorderSpec.STYLE_SETTER);
                break;
            case 4:
                applyFourSides(BorderParser.parseStyle(all_sides[0]), BorderParser.parseStyle(all_sides[1]),
                        BorderParser.parseStyle(all_sides[2]), BorderParser.parseStyle(all_sides[3]),
                        BorderSpec.STYLE_SETTER);
                break;
        }
    }

    /**
     * Uses the same token handling as setPixelSides, but each token is parsed as a width and
     * written with WIDTH_SETTER.
     */
    protected final void setPercentSides(Object value) {
        if (value == null || "".equals(value)) {
            return;
        }
        final String[] all_sides = value.toString().split(" ");
        switch (all_sides.length) {
            case 1:
                applyAllSides(BorderParser.parseWidth(all_sides[0]), BorderSpec.WIDTH_SETTER);
                break;
            case 2:
                applyVerticalHorizontal(BorderParser.parseWidth(all_sides[0]), BorderParser.parseWidth(all_sides[1]),
                        BorderSpec.WIDTH_SETTER);
                break;
            case 3:
                applyTopBottomSides(BorderParser.parseWidth(all_sides[0]), BorderParser.parseWidth(all_sides[1]),
                        BorderParser.parseWidth(all_sides[2]), BorderSpec.WIDTH_SETTER);
                break;
            case 4:
                applyFourSides(BorderParser.parseWidth(all_sides[0]), BorderParser.parseWidth(all_sides[1]),
                        BorderParser.parseWidth(all_sides[2]), BorderParser.parseWidth(all_sides[3]),
                        BorderSpec.WIDTH_SETTER);
                break;
        }
    }

    /**
     * Uses the same token handling again, with each token converted by CssColorParser and written
     * with COLOR_SETTER.
     */
    protected final void setLengthSides(Object value) {
        if (value == null || "".equals(value)) {
            return;
        }
        final String[] all_sides = value.toString().split(" ");
        switch (all_sides.length) {
            case 1:
                applyAllSides(CssColorParser.toColor(all_sides[0]), BorderSpec.COLOR_SETTER);
                break;
            case 2:
                applyVerticalHorizontal(CssColorParser.toColor(all_sides[0]), CssColorParser.toColor(all_sides[1]), BorderSpec.COLOR_SETTER);
                break;
            case 3:
                applyTopBottomSides(CssColorParser.toColor(all_sides[0]), CssColorParser.toColor(all_sides[1]), CssColorParser.toColor(all_sides[2]), BorderSpec.COLOR_SETTER);
                break;
            case 4:
                applyFourSides(CssColorParser.toColor(all_sides[0]), CssColorParser.toColor(all_sides[1]), CssColorParser.toColor(all_sides[2]), CssColorParser.toColor(all_sides[3]), BorderSpec.COLOR_SETTER);
                break;
        }
    }

    // Side arguments follow the CSS shorthand order: top, right, bottom, left.
    final void applyAllSides(Object param, BiFunction<BorderSpec, Object, BorderSpec> builder) {
        top = builder.apply(top, param);
        right = builder.apply(right, param);
        bottom = builder.apply(bottom, param);
        left = builder.apply(left, param);
    }

    /**
     * Each side field is replaced by what the builder returns for that side's current spec and its
     * given value; the vertical value goes to top and bottom, the horizontal one to right and
     * left.
     */
    private void applyVerticalHorizontal(Object vertical, Object horizontal, BiFunction<BorderSpec, Object, BorderSpec> builder) {
        top = builder.apply(top, vertical);
        bottom = builder.apply(bottom, vertical);
        right = builder.apply(right, horizontal);
        left = builder.apply(left, horizontal);
    }

    private void applyTopBottomSides(Object top_param, Object horizontal, Object bottom_param,
            BiFunction<BorderSpec, Object, BorderSpec> builder) {
        top = builder.apply(top, top_param);
        right = builder.apply(right, horizontal);
        left = builder.apply(left, horizontal);
        bottom = builder.apply(bottom, bottom_param);
    }

    private void applyFourSides(Object top_param, Object right_param, Object bottom_param,
            Object left_param, BiFunction<BorderSpec, Object, BorderSpec> builder) {
        top = builder.apply(top, top_param);
        right = builder.apply(right, right_param);
        bottom = builder.apply(bottom, bottom_param);
        left = builder.apply(left, left_param);
    }

    public final LineStyle getStyle() {
        return style;
    }

    public final void setStyle(LineStyle style) {
        this.style = style;
    }

    public final LineStyle getOutlineStyle() {
        return outlineStyle;
    }

    public final void setOutlineStyle(LineStyle outlineStyle) {
        this.outlineStyle = outlineStyle;
    }
}
