/*
 * Lists the synonyms of one thesaurus result as labels in a three-column grid and rebuilds them on
 * each call. Each label except the no-match entry gets two mouse listeners. The click listener
 * receives the view, text updater and history passed to the constructor.
 */
package app.editor;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** The synonyms of one thesaurus result, in three columns; clicking one looks it up. */
public final class SubResultsPanel extends JPanel {
  private final ThesaurusView view;
  private final SearchTextUpdater textUpdater;
  private final History history;

  public SubResultsPanel(final ThesaurusView view, final SearchTextUpdater textUpdater, final History history) {
    // Zero rows lets the grid add rows as needed: 7 synonyms fill rows of 3, 3 and 1, with gaps of
    // 10 pixels across and 2 down.
    super(new GridLayout(0, 3, 10, 2));
    this.view = view;
    this.textUpdater = textUpdater;
    this.history = history;
    setBackground(UIManager.getColor("TextField.background"));
  }

  /** Shows the synonyms; the no-match entry shows as plain text. */
  public void showResults(final List<Synonym> synonyms) {
    // Clears the labels of the previous result before adding the new ones.
    removeAll();
    for (final Synonym synonym : synonyms) {
      final JLabel label = ComponentFactory.createLabel(synonym.getBaseWord());
      Fonts.applyRegularSized(label, 12);
      // Compared by toString, so the no-match entry is added as a label but gets no listeners and
      // cannot be clicked.
      if (!synonym.toString().equals(SynonymLookup.noMatchText)) {
        label.addMouseListener(new WordLabelListener(label, synonym.getBaseWord(), ""));
        label.addMouseListener(new WordClickListener(view, textUpdater, synonym, history));
      }
      add(label);
    }
    // Needed so the panel lays out again after its labels were removed and added.
    revalidate();
  }
}
