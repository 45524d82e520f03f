/*
 * Handles META tags whose http-equiv is default-style by selecting the named style sheet in the
 * shared StyleSheetLoader. The tag is then written through the default simple-tag path.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class MetaTagHandler extends TagHandler {

    private final StyleSheetLoader styleSheetLoader;

    /**
     * @param styleSheetLoader loads a named style sheet.
     */
    public MetaTagHandler(final StyleSheetLoader styleSheetLoader) {
        this.styleSheetLoader = styleSheetLoader;
    }

    @Override
    public final void simpleTag(final HtmlElementWriter writer, final HTML.Tag tag,
                                final MutableAttributeSet attributes) {
        final String httpEquiv
                = (String) attributes.getAttribute(HTML.Attribute.HTTPEQUIV);
        if ("default-style".equalsIgnoreCase(httpEquiv)) {
            // The sheet is imported now only if a LINK with this title was already registered.
            // Otherwise, a later registration imports it.
            styleSheetLoader.selectSheet((String) attributes.getAttribute(HTML.Attribute.CONTENT));
        }
        super.simpleTag(writer, tag, attributes);
    }
}
