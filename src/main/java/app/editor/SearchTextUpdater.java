/*
 * Replaces the whole search-field document with an entry's base word, keeping the search text in
 * step with navigation and word clicks.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SearchTextUpdater {
    private static final Log log = LogFactory.getLog(SearchTextUpdater.class);

    private final Document document;

    public SearchTextUpdater(Document document) {
        this.document = document;
    }

    public final void update(Synonym entry) {
        try {
            this.document.remove(0, this.document.getLength());
            
            // Only the base word goes in, so 'hold back (from; of)' becomes 'hold back'; a failure
            // is logged at debug level and not passed on.
            this.document.insertString(0, entry.getBaseWord(), new HtmlAttributeSet());
        } catch (BadLocationException e) {
            log.debug("Unable to change search text in Thesaurus", e);
        }
    }
}
