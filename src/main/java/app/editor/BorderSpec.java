package app.editor;

import java.awt.Color;

/*
 * An interned description of the width, style and colour of a border.
 */
public final class BorderSpec
{
    /**
     * All possibile BorderStyles are interned in this pool.
     */
    private static final Interner<BorderSpec> pool = new Interner<BorderSpec>();

    /**
     * -1 and null mean that no width, style or colour is set.
     */
    public static final BorderSpec DEFAULT = BorderSpec.of(-1, -1, null);

    /**
     * The fields are final and set only in the constructor, so a pooled spec never changes after
     * it is shared. equals and hashCode rely on this.
     */
    private final int width;
    private final int style;
    private final Color color;

    /**
     * Returns the one pooled instance for these values, so equal styles are the same object and
     * can be compared with ==.
     */
    public static BorderSpec of(final int width, final int style, final Color color) {
        // A new candidate is built on every call. If the pool already holds an equal spec, that
        // one is returned and the candidate is dropped.
        final BorderSpec proposed = new BorderSpec(width, style, color);
        return pool.intern(proposed);
    }
    
    /** Use {@link #of(int, int, Color)} to create instances of this class. */
    private BorderSpec(final int width, final int style, final Color color)
    {
        this.width = width;
        this.style = style;
        this.color = color;
    } // end BorderStyle()


    /**
     * A BiFunction that returns a new BorderStyle based on the
     * BorderStyle and Integer style value.
     */
    static final BiFunction<BorderSpec, Object, BorderSpec> STYLE_SETTER =
        new BiFunction<BorderSpec, Object, BorderSpec>() {
        public BorderSpec apply(final BorderSpec currentStyle, final Object toSet) {
            // toSet must be an Integer: another type throws ClassCastException, and null throws
            // NullPointerException on unboxing. A value of -1 returns the spec unchanged.
            return currentStyle.withStyle(((Integer) toSet).intValue());
        } // end apply()
    };

   
    /**
     * A BiFunction that returns a new BorderStyle based on the
     * BorderStyle and Integer width value.
     */
    static final BiFunction<BorderSpec, Object, BorderSpec> WIDTH_SETTER =
        new BiFunction<BorderSpec, Object, BorderSpec>() {
        public BorderSpec apply(final BorderSpec currentStyle, final Object toSet) {
            // toSet must be an Integer, as in STYLE_SETTER. A width of -1 returns the spec
            // unchanged.
            return currentStyle.withWidth(((Integer) toSet).intValue());
        } // end apply()
    };

   
    /**
     * A BiFunction that returns a new BorderStyle based on the
     * BorderStyle and Color color value.
     */
    static final BiFunction<BorderSpec, Object, BorderSpec> COLOR_SETTER =
        new BiFunction<BorderSpec, Object, BorderSpec>() {
        public BorderSpec apply(final BorderSpec currentStyle, final Object toSet) {
            // toSet must be a Color or null. Null returns the spec unchanged.
            return currentStyle.withColor((Color) toSet);
        } // end apply()
    };


    /**
     * Get a BorderStyle by using any parameters in this border
     * style and overriding them with the values provided in the parameters
     * @param border_width the width, or -1 to keep this width
     * @param border_style the style, or -1 to keep this style
     * @param border_color the color, or null to keep this color
     */
    public BorderSpec withValues(final int border_width,
                                  final int border_style,
                                  final Color border_color)
    {
        // -1 and null keep the current value, so -1 can never be set through this method.
        final int newWidth = (border_width == -1 ? this.width : border_width);
        final int newStyle = (border_style == -1 ? this.style : border_style);
        final Color newColor = (border_color == null ? this.color : border_color);
        // Example: DEFAULT.withValues(2, -1, null) returns the pooled spec [width: 2, style: -1,
        // color: null].
        return of(newWidth, newStyle, newColor);
    } // end withValues()


    /**
     *
     * Creates an new BorderStyle with the same characteristics as this
     * BorderStyle except the width of of the new BorderStyle will be the
     * value provided.  Width values of -1 are ignored and the same
     * BorderStyle object may be returned if you attempt to call withWidth
     * with no change in width.
     *
     * @param width The width of the new BorderStyle.
     * @return The new BorderStyle.
     */
    public BorderSpec withWidth(final int width) {
        // Returning this for -1 means a width of -1 can never be set here. An unchanged width
        // still goes through of() and yields the same pooled instance.
        return width == -1 ? this : of(width, style, color);
    }


    /**
     *
     * Creates an new BorderStyle with the same characteristics as this
     * BorderStyle except the style of of the new BorderStyle will be the
     * value provided.  Style values of -1 are ignored and the same
     * BorderStyle object may be returned if you attempt to call withStyle
     * with no change in style.
     *
     * @param style The style of the new BorderStyle.
     * @return The new BorderStyle.
     */
    public BorderSpec withStyle(final int style) {
        return style == -1 ? this : of(width, style, color);
    }


    /**
     *
     * Creates an new BorderStyle with the same characteristics as this
     * BorderStyle except the color of of the new BorderStyle will be the
     * value provided.  A null Color is ignored and the same
     * BorderStyle object may be returned if you attempt to call withColor
     * with no change in color.
     *
     * @param color The color of the new BorderStyle.
     * @return The new BorderStyle.
     */
    public BorderSpec withColor(final Color color) {
        return color == null ? this : of(width, style, color);
    }

    /**
     * @return
     * <ul>
     *   <li>The style requested if it is not -1</li>
     *   <li>The current style if -1 was requested and the current style is set</li>
     *   <li>0 if -1 was requested and the current style is -1</li>
     * </ul>
     */
    final int resolveStyle(final int styleRequested) {
        // Return the border style the user wants
        final int ret;
        // An unset style, either requested or stored, comes out as 0.
        if (styleRequested == -1) {
            // Default to the style they have specified
            if (this.style == -1) {
                // Example: with a stored style of -1, resolveStyle(-1) gives 0. With a stored 3 it
                // gives 3. resolveStyle(2) gives 2 in either case.
                ret = 0;
            } else {
                ret = this.style;
            }
        } else {
            ret = styleRequested;
        }
        return ret;
    }

    /**
     * @return
     * <ul>
     *   <li>The width requested if it is not -1</li>
     *   <li>The current width if -1 was requested and the current width is set</li>
     *   <li>0 if -1 was requested and the current width is -1</li>
     * </ul>
     */
    final int resolveWidth(final int widthRequested) {

        // Return the border width the user wants
        final int ret;
        if (widthRequested == -1) {
            // Default to the width they have specified
            if (this.width == -1) {
                // An unset width resolves to 0, never -1, so callers always get a usable width.
                ret = 0;
            } else {
                ret = this.width;
            }
        } else {
            ret = widthRequested;
        } // end else
        return ret;
    }

    /**
     * @return colour requested or current if requested == null 
     * or null if current color is null.
     */
    final Color resolveColor(final Color colorRequested)
    {
        // The color requested
        final Color ret;
        // Unlike width and style, colour has no fallback value. An unset colour stays null, so
        // callers must handle null.
        if (colorRequested == null) {
            // Default to the color they have specified
            if (this.color == null) {
                ret = null;
            } else {
                ret = this.color;
            }
        } else {
            ret = colorRequested;
        } // end else
        return ret;
    }

    /**
     * Return the width specified by this border style
     */
    public final int getWidth()
    {
        return width;
    } // end getWidth()

    /**
     * Return the style specified by this border style
     */
    public final int getStyle()
    {
        return style;
    } // end getStyle()

    /**
     * Return the colour specified by this border style
     */
    public final Color getColor()
    {
        return color;
    } // end getColor()


    public final String toString() {
        return "[width: " + width + ", style: " + style + ", color: " + color + ']';
    } // end toString()


    /**
     * Compares values rather than identity, so the pool can find an equal spec. For pooled
     * instances, == and equals agree.
     */
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof BorderSpec)) return false;
        final BorderSpec other = (BorderSpec) obj;

        return this.style == other.style &&
               this.width == other.width &&
               (this.color == null ? other.color == null : this.color.equals(other.color));
    } // end equals()
    

    /**
     * Example: width 1, style 2 and a null colour hash to (1 * 31 + 2) * 31 = 1023.
     */
    public final int hashCode() {
        // Must stay consistent with equals, since the pool depends on both.
        return (width * 31 + style) * 31 + (color == null ? 0 : color.hashCode());
    } // end hashCode()
} // end class BorderStyle
