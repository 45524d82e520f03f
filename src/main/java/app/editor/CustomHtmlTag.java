package app.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

/** The tag of an element name HTML does not know; one instance per name, so tags compare by identity. */
public final class CustomHtmlTag extends HTML.UnknownTag {

    private static final Map<String, CustomHtmlTag> tags = new HashMap<String, CustomHtmlTag>();

    private CustomHtmlTag(final String name) {
        super(name);
    }

    /**
     * Returns the tag for a name, creating it on first use; names are compared lower-cased.
     */
    public static CustomHtmlTag tagFor(final String name) {
        final String key = name.toLowerCase();
        synchronized (tags) {
            CustomHtmlTag tag = tags.get(key);
            if (tag == null) {
                tag = new CustomHtmlTag(key);
                tags.put(key, tag);
            }
            return tag;
        }
    }
}
