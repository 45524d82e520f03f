package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

/**
 * Reads the CSS padding and margins of a view's attributes as pixel insets.
 */
public final class ContentStyles {
    private ContentStyles() {
    }

    /**
     * The padding; the logical start and end paddings count as left and right, swapped for
     * right-to-left elements, where no physical value is given.
     */
    public static ImmutableInsets getPadding(final AttributeSet attr, final Element element) {
        final boolean rtl = TextDirection.isRightToLeft(element);
        final Object start = logical(attr, CssAttributes.paddingStart);
        final Object end = logical(attr, CssAttributes.paddingEnd);
        Object left = attr.getAttribute(CSS.Attribute.PADDING_LEFT);
        Object right = attr.getAttribute(CSS.Attribute.PADDING_RIGHT);
        if (left == null) {
            left = rtl ? end : start;
        }
        if (right == null) {
            right = rtl ? start : end;
        }
        return ImmutableInsets.of(pixels(attr.getAttribute(CSS.Attribute.PADDING_TOP)), pixels(left),
                pixels(attr.getAttribute(CSS.Attribute.PADDING_BOTTOM)), pixels(right));
    }

    public static ImmutableInsets getMargins(final AttributeSet attr) {
        return ImmutableInsets.of(pixels(attr.getAttribute(CSS.Attribute.MARGIN_TOP)),
                pixels(attr.getAttribute(CSS.Attribute.MARGIN_LEFT)),
                pixels(attr.getAttribute(CSS.Attribute.MARGIN_BOTTOM)),
                pixels(attr.getAttribute(CSS.Attribute.MARGIN_RIGHT)));
    }

    /** The logical attributes are null when the JDK refused to create them. */
    private static Object logical(final AttributeSet attr, final CSS.Attribute key) {
        return key == null ? null : attr.getAttribute(key);
    }

    /** Zero for a missing, relative or unreadable length. */
    private static int pixels(final Object value) {
        final CssLength length = CssLength.parse(value);
        return length == null || length.isPercentage() ? 0 : Math.round(length.getValue(0));
    }
}
