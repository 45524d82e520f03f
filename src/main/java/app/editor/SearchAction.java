/*
 * Runs a new search from the current search text, shown with a fresh History holding that text as
 * its only entry, so back and forward steps from earlier searches are dropped.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SearchAction implements ActionListener {
    private static final Log log = LogFactory.getLog(SearchAction.class);

    private final ThesaurusView view;
    private final Document document;

    public SearchAction(ThesaurusView view, Document document) {
        this.view = view;
        this.document = document;
    }

    private String getSearchText() {
        try {
            return this.document.getText(0,this.document.getLength());
        } catch (BadLocationException e) {
            log.error("Failed to retrieve search text.", e);
            // A null result becomes a Synonym with null text, which showSynonyms treats as empty
            // and draws no rows for.
            return null;
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        String searchText = getSearchText();
        
        Synonym entry = new Synonym(searchText, false);
        
        History history = new History(entry);
        
        this.view.showSynonyms(entry, history);
        
        this.view.getSpacer().setEnabled(false);
    }

}
