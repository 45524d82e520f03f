/*
 * Handles a BASE tag by resolving its HREF against the document's current base URL, storing the
 * result as the new base and then notifying the document. It overrides simpleTag without calling
 * the superclass, so nothing is written for the tag itself.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class BaseTagHandler extends TagHandler {

    private static final Log log = LogFactory.getLog(BaseTagHandler.class);

    @Override
    public final void simpleTag(final HtmlElementWriter writer, final HTML.Tag tag,
                                final MutableAttributeSet attributes) {
        final String base = (String) attributes.getAttribute(HTML.Attribute.HREF);
        try {
            final EditDocument editor = writer.getDocument();
            // A relative HREF is resolved against the existing base, and baseChanged runs only
            // after the new base is set.
            editor.setBase(new URL(editor.getBase(), base));
            editor.baseChanged();
        } catch (final MalformedURLException e) {
            // On a malformed HREF, the base stays as it was and baseChanged is not called.
            log.error("Invalid base URL: " + base);
        }
    }

}
