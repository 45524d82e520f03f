package app.editor;

import com.lorvoria.editlive.common.ElementUtils;

import java.util.List;

import javax.swing.text.html.HTML;

/** Builds the markup of one element. */
public final class HtmlElements {
    private HtmlElements() {
    }

    /**
     * Writes &lt;tag a="v" ...&gt;body&lt;/tag&gt; with the values escaped; extra holds further
     * attribute pairs. An empty tag (img, br, ...) with no body gets no end tag.
     */
    public static String build(final String tag, final List<HtmlAttribute<String, String>> attributes,
                               final List<?> extra, final String body) {
        final StringBuilder sb = new StringBuilder("<").append(tag);
        appendAttributes(sb, attributes);
        appendAttributes(sb, extra);
        sb.append('>');
        // Only a tag Swing's HTML knows as empty, and only with an empty body, goes without an end
        // tag; a br given a body still gets one.
        if (body.isEmpty() && isEmptyTag(tag)) {
            return sb.toString();
        }
        return sb.append(body).append("</").append(tag).append('>').toString();
    }

    private static void appendAttributes(final StringBuilder sb, final List<?> attributes) {
        for (final Object item : attributes) {
            // Every item of extra must be an HtmlAttribute, or this cast throws
            // ClassCastException.
            final HtmlAttribute<?, ?> attribute = (HtmlAttribute<?, ?>) item;
            sb.append(' ').append(attribute.first).append("=\"")
                    .append(HtmlText.escapeAttribute(String.valueOf(attribute.second))).append('"');
        }
    }

    private static boolean isEmptyTag(final String tag) {
        final HTML.Tag known = HTML.getTag(tag);
        return known != null && ElementUtils.isEmptyTag(known);
    }
}
