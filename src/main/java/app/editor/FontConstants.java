/*
 * Holds, for one font style, the CSS attribute and value, a plain and an alternative HTML tag, and
 * on and off event codes. The constructor is private, so ITALIC and BOLD are the only instances.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class FontConstants {

    private final CSS.Attribute attribute;
    private final Object value;
    private final HTML.Tag tag;
    private final HTML.Tag altTag;
    private final int offEvent;
    private final int onEvent;
    private final List<Object> keys;

    /**
     * Parameters are ordered onEvent then offEvent, so ITALIC gets on 26 and off 25.
     */
    private FontConstants(CSS.Attribute attribute, Object value, HTML.Tag tag, HTML.Tag altTag, int onEvent, int offEvent) {
        this.attribute = attribute;
        this.value = value;
        this.tag = tag;
        this.altTag = altTag;
        this.offEvent = offEvent;
        this.onEvent = onEvent;
        // A fixed list of tag, altTag, attribute and value. CssToggle uses it both to strip the
        // style and as the key list passed to the modifier.
        this.keys = Collections.unmodifiableList(Arrays.asList((Object) tag, altTag, attribute, value));
    }

    public final CSS.Attribute getAttribute() {
        return attribute;
    }

    public final Object getValue() {
        return value;
    }

    public final HTML.Tag getTag() {
        return tag;
    }

    public final HTML.Tag getAltTag() {
        return altTag;
    }

    public final int getOffEvent() {
        return offEvent;
    }

    public final int getOnEvent() {
        return onEvent;
    }

    public final List<Object> getKeys() {
        return keys;
    }

    public static final FontConstants ITALIC = new FontConstants(CSS.Attribute.FONT_STYLE, StyleConstants.Italic, HTML.Tag.I, HTML.Tag.EM, 26, 25);
    public static final FontConstants BOLD = new FontConstants(CSS.Attribute.FONT_WEIGHT, StyleConstants.Bold, HTML.Tag.B, HTML.Tag.STRONG, 28, 27);

}
