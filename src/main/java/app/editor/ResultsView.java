/*
 * Builds the scrollable list of thesaurus results and the navigation bar that steps through them.
 * showSynonyms clears the panel and refills it with a header row for the searched entry, then one
 * row per lookup result, each with a nested list from a second lookup. Clicking a word adds it to
 * the shared History and redraws through showSynonyms, the navigation bar redraws through
 * entrySelected, and each insert button hands its Synonym to the dispatcher that
 * addSelectionListener registers with.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The results view that will appear within the {@link ThesaurusDialog}.
 */
public final class ResultsView implements ThesaurusView {
    private final JPanel resultsPanel;
    private final SearchTextUpdater textUpdater;
    private final NavigationBar navigationBar;
    /**
     * Built with SynonymDispatcherFunction, which applies a listener function to the dispatched
     * Synonym.
     */
    private final Dispatcher<Function<Synonym, Unit>, Synonym> dispatcher =
            Dispatcher.create(new SynonymDispatcherFunction());

    public ResultsView(SearchTextUpdater textUpdater) {
        this.textUpdater = textUpdater;
        resultsPanel = new JPanel();
        resultsPanel.setBackground(Color.WHITE);

        // entrySelected is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        navigationBar = new NavigationBar(textUpdater, entrySelected);
    }

    /**
     * Fills the header panel with the base word at size 22 on the left and, on the right, an
     * insert button that dispatches the header itself.
     */
    private final void setColouredText(final Synonym e,
                                       final JPanel panel,
                                       final History history) {
        final JLabel headerLabel = ComponentFactory.createLabel(e.getBaseWord());
        Fonts.applyRegularSized(headerLabel, 22);

        panel.add(headerLabel,BorderLayout.LINE_START);

        final JButton headerReplaceButton = 
            WordButtons.createWordButton(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent evt) {
                    dispatcher.dispatch(e);
                }
        }, "insertThisWord");
        
        panel.add(headerReplaceButton,BorderLayout.LINE_END);

        // Set max height + width of panel.
        panel.setPreferredSize(new Dimension(450, panel.getPreferredSize().height));
        
        // Width is fixed at 450 with the laid-out height kept; capping the maximum at that size
        // stops the vertical BoxLayout from stretching the header.
        panel.setMaximumSize(panel.getPreferredSize());
    }

    /** {@inheritDoc} */
    @Override
    public void showSynonyms(final Synonym header, final History history) {
        // Rows from the previous call are removed first, so the panel only ever shows one entry's
        // results.
        this.resultsPanel.removeAll();
        
        this.resultsPanel.setLayout(new BoxLayout(this.resultsPanel, BoxLayout.PAGE_AXIS));

        navigationBar.update(history);

        // A Synonym with null text, as SearchAction builds when the search text cannot be read,
        // leaves just the cleared panel.
        if (!header.isNull()) {
            {
                final javax.swing.JPanel headerPanel = 
                    this.resultsPanel;
                
                final Synonym headerSynonym = header;
                
                final History history1 = history;
                
                {
                    final javax.swing.JPanel jpanel = new JPanel();
                        
                    jpanel.setLayout(new BorderLayout());
                        
                    jpanel.setBackground(UIManager.getColor("TextField.background"));
                        
                    // Empty padding of 10 below and 5 on the right, inside which a one-pixel dark
                    // gray line underlines the header.
                    jpanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(0, 0, 10, 5), BorderFactory.createMatteBorder(
                            0, 0, 1, 0, Color.DARK_GRAY)));
                        
                    ResultsView.this.setColouredText(headerSynonym, jpanel, history1);
                    
                    headerPanel.add(jpanel);
                }
            }

            // The header is normally inexact, so this lookup uses findEntries and marks results
            // exact; each result's own lookup below then uses findSynonyms and marks those
            // inexact, giving two levels. With no results a single no-match entry comes back.
            for(Synonym entry: SynonymLookup.lookup(header)) {
                final ActionListener insertWord = 
                new ActionListener() {
                    @Override
                    public final void actionPerformed(final ActionEvent evt) {
                        dispatcher.dispatch(entry);
                    }
                };

                final javax.swing.JButton insertWordButton = 
                WordButtons.createWordButton(insertWord, "insertWord");

                GridBagConstraints wordConstraints =
                new GridBagConstraints();
                
                // One constraints object is reused for every cell, so each field changed below
                // carries over to all cells added after it.
                wordConstraints.anchor = GridBagConstraints.LINE_START;

                // First panel
                final javax.swing.JPanel parentPanel = 
                new JPanel(new GridBagLayout());
                
                parentPanel.setBackground(UIManager.getColor("TextField.background"));

                // Word.
                final javax.swing.JLabel wordLabel = 
                ComponentFactory.createLabel(entry.getBaseWord());
                Fonts.applyRegularSized(wordLabel, 16);
                
                wordConstraints.gridwidth = 1;
                
                wordConstraints.weighty = 0;
                
                wordConstraints.fill = GridBagConstraints.NONE;
                
                parentPanel.add(wordLabel,wordConstraints);

                // The no-match row gets only its word label: no hover or click listener,
                // qualifier, insert button or sub-results.
                if (!entry.toString().equals(SynonymLookup.noMatchText)) {
                    wordLabel.addMouseListener(new WordLabelListener(wordLabel, entry.getBaseWord(), ""));
                    
                    // Clicking the word adds it to the shared History after the current position,
                    // redraws this view for it and sets the search text.
                    wordLabel.addMouseListener(new WordClickListener(ResultsView.this, textUpdater, entry, history));

                    // Qualifier.
                    final javax.swing.JLabel qualifierLabel = 
                    ComponentFactory.createLabel(entry.getQualifier());
                    Fonts.applyLightSized(qualifierLabel, 13);
                    
                    wordConstraints.insets = new Insets(2, 10, 0, 0);
                    
                    parentPanel.add(qualifierLabel,wordConstraints);

                    // Button.
                    wordConstraints.gridwidth = GridBagConstraints.REMAINDER;
                    
                    // With gridwidth set to REMAINDER just above, the button closes the first grid
                    // row, held to its trailing edge.
                    wordConstraints.anchor = GridBagConstraints.LINE_END;
                    
                    wordConstraints.insets = new Insets(0, 0, 0, 5);
                    
                    parentPanel.add(insertWordButton,wordConstraints);

                    final List<Synonym> forResults = SynonymLookup.lookup(entry);
                    
                    SubResultsPanel results = new SubResultsPanel(ResultsView.this, textUpdater, history);
                    
                    results.showResults(forResults);

                    wordConstraints.insets = new Insets(0, 0, 0, 0);
                    
                    wordConstraints.weighty = 1;
                    
                    wordConstraints.fill = GridBagConstraints.VERTICAL;
                    
                    wordConstraints.anchor = GridBagConstraints.LINE_START;
                    
                    // Because the button ended the previous row, the sub-results start a new row
                    // and fill vertically with weighty 1.
                    parentPanel.add(results,wordConstraints);
                }

                // Capped at preferred size so the vertical BoxLayout does not stretch short rows
                // to fill the panel height.
                parentPanel.setMaximumSize(parentPanel.getPreferredSize());
                
                this.resultsPanel.add(parentPanel);
            }
        }

        // updateUI reinstalls the panel's UI delegate, which revalidates and repaints it so the
        // new rows show.
        this.resultsPanel.updateUI();
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getResultsPanel() {
        return resultsPanel;
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getNavigationBar() {
        return navigationBar;
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getSpacer() {
        final JPanel jpanel = new JPanel();
        
        jpanel.setPreferredSize(new Dimension(0, 0));
        
        return jpanel;
    }

    /**
     * Handed to the navigation bar in the constructor; back and forward clicks redraw through it.
     */
    private BiConsumer<Synonym, History> entrySelected = new BiConsumer<Synonym, History>() {
        @Override
        public void consume(Synonym t1, History t2) {
            showSynonyms(t1, t2);
        }
    };

    @Override
    public void addSelectionListener(Consumer<Synonym> listener) {
        dispatcher.add(listener);
    }
}
