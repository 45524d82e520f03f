/*
 * Processes LINK tags to load style sheets into the document. Only links whose media is absent,
 * screen or all are considered. A rel of stylesheet imports the sheet at once. Other links with a
 * TITLE are registered under that title, so a later default-style META can select them. HREFs are
 * resolved against the base URL given at construction, and the tag is then written by the default
 * simple-tag path.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class LinkTagHandler extends TagHandler {

    private static final Log log = LogFactory.getLog(LinkTagHandler.class);

    private final StyleSheetLoader styleSheetLoader;

    private final URL baseUrl;

    /**
     * @param baseUrl          base url used to resolve links.
     * @param styleSheetLoader used to load linked style sheets.
     */
    public LinkTagHandler(final URL baseUrl, final StyleSheetLoader styleSheetLoader) {
        this.baseUrl = baseUrl;
        this.styleSheetLoader = styleSheetLoader;
    }

    @Override
    public final void simpleTag(final HtmlElementWriter writer, final HTML.Tag tag,
                                final MutableAttributeSet attributes) {
        final String rel = getAttributeValue(attributes, HTML.Attribute.REL);
        final String media = getAttributeValue(attributes, HTML.getAttributeKey("media"));
        if (media == null || "screen".equalsIgnoreCase(media)
                || "all".equalsIgnoreCase(media)) {
            // Any rel other than stylesheet, including none, is treated as a titled alternate
            // sheet. Without a TITLE, the link loads nothing.
            if (rel == null || !"stylesheet".equalsIgnoreCase(rel)) {
                final String title = getAttributeValue(attributes, HTML.Attribute.TITLE);
                if (title != null) {
                    // registerSheet imports the sheet at once if a META tag has already selected
                    // this title.
                    styleSheetLoader.registerSheet(title, resolveHref(attributes));
                }
            } else {
                styleSheetLoader.importSheet(resolveHref(attributes));
            }
        }
        super.simpleTag(writer, tag, attributes);
    }

    private URL resolveHref(final MutableAttributeSet attributes) {
        String href = getAttributeValue(attributes, HTML.Attribute.HREF);
        try {
            if (baseUrl != null) {
                // Resolution uses the base captured when the handler was built, so a BASE tag read
                // afterwards does not change it.
                href = UrlResolver.resolve(baseUrl.toString(), href);
            }
            return new URL(href);
        } catch (final MalformedURLException e) {
            // A malformed URL is logged and null is returned, which StyleSheetLoader.importSheet
            // ignores.
            log.error("Invalid URL to linked stylesheet: " + href);
        }
        return null;
    }

    private static String getAttributeValue(final MutableAttributeSet attributes,
                                            final HTML.Attribute name) {
        return (String) attributes.getAttribute(name);
    }
}
