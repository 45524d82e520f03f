/*
 * Results view contract: draws an entry's results with its History, supplies its panels and
 * reports chosen words.
 */
package app.editor;

import javax.swing.JComponent;

public interface ThesaurusView {

    void showSynonyms(Synonym entry, History history);

    JComponent getResultsPanel();

    JComponent getNavigationBar();

    JComponent getSpacer();

    void addSelectionListener(Consumer<Synonym> listener);

}
