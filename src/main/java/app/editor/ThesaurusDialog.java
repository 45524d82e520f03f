/*
 * Builds and shows the thesaurus window around a ThesaurusView. show creates the shared search
 * document and text updater, lets the view draw results for the input text, then builds the
 * dialog, wires the selection listener and lays out the search row, scrolling results and close
 * button. The search field, SearchAction and SearchTextUpdater all use one document, so typing,
 * searching and navigating read and write the same text. Picking a word replaces it in the editor
 * and closes the dialog.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class ThesaurusDialog extends JDialog {
    private static final Log log = LogFactory.getLog(ThesaurusDialog.class);

    // Privates
    private final ThesaurusView view;
    /**
     * Attached both to the search button and to the text field, so a click or Enter in the field
     * runs the same search.
     */
    private final SearchAction searchAction;
    private final javax.swing.text.Document document;
    private final JLabel label = ComponentFactory.createLabel();
    private final JButton searchButton = ComponentFactory.createButton();
    private final JButton replaceButton = ComponentFactory.createButton();
    private final JButton closeButton = ComponentFactory.createButton();
    private final JScrollPane scrollPane = new JScrollPane();
    private final JTextField searchField = ComponentFactory.createTextField();
    /**
     * Used by the close button and by the close action ComponentFactory attaches to the dialog;
     * either path disposes the dialog.
     */
    private final ActionListener closeListener = new ActionListener() {
        @Override
        public final void actionPerformed(final ActionEvent actionEvent) {
            ThesaurusDialog.this.dispose();
        }
    };

    /**
     * Private so that only show builds the dialog, and show then calls initComponents and
     * prepareDialog in that order.
     */
    private ThesaurusDialog(Frame parent, Document document, ThesaurusView view,
            SearchAction searchAction) {
        super(parent);

        this.document = document;
        this.searchAction = searchAction;

        this.view = view;
    }

    /**
     * Seeds a plain document with the caller's text; an insert failure is logged and the document
     * is returned as it stands.
     */
    private static Document createDocument(final String inputText) {
        final Document document = new PlainDocument();
        try {
            document.insertString(0, inputText, new HtmlAttributeSet());
        } catch (BadLocationException e) {
            log.error("Failed to insert search text.", e);
        }
        return document;
    }

    /**
     * Sets up the dialog's components and their listeners.
     */
    private void initComponents() {
        ComponentFactory.addCloseAction(this, this.closeListener);

        final JComponent resultsPanel = this.view.getResultsPanel();
        this.scrollPane.setViewportView(resultsPanel);
        // Scrolls 16 pixels per unit step, and the vertical bar always shows so the viewport width
        // stays the same with short or long results.
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        this.label.setText(Messages.getMessage(1447));
        this.searchButton.setText(Messages.getMessage(1446));
        this.searchButton.addActionListener(this.searchAction);

        this.searchField.setName("searchTextField");
        // Giving the field the shared document is what lets SearchTextUpdater change the visible
        // text during navigation.
        this.searchField.setDocument(this.document);
        this.searchField.addActionListener(this.searchAction);

        this.closeButton.setText(Messages.getMessage(29));
        this.closeButton.addActionListener(this.closeListener);
    }

    /**
     * Lays out the panels of the dialog.
     */
    private void prepareDialog() {
        // --- Creating Header Sizer ---
        final JComponent headerSizer = this.view.getSpacer();

        // --- Creating Search Elements ---
        final JComponent navigationBar = this.view.getNavigationBar();

        // --- Creating the Top Info Panel ---
        final JPanel topInfoPanel = new JPanel();
        {
            JPanel thePanel = topInfoPanel;

            thePanel.setBorder(new EmptyBorder(new Insets(10, 15, 1, 15)));
            thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.LINE_AXIS));

            // desired size
            this.searchField.setPreferredSize(new Dimension(110, 20));

            // Left to right: the back and forward buttons, a 25-pixel gap, then the label, field
            // and search button.
            thePanel.add(navigationBar);

            thePanel.add(Box.createHorizontalStrut(25));

            thePanel.add(this.label);
            thePanel.add(this.searchField);
            thePanel.add(this.searchButton);
        }
        // --- Adding to the Content Pane ---
        this.getContentPane().add(topInfoPanel, BorderLayout.NORTH);

        // --- Creating the Main Result Panel ---
        final JPanel resultsContainer = new JPanel();
        {
            JPanel thePanel = resultsContainer;

            thePanel.setBorder(new EmptyBorder(new Insets(1, 20, 1, 20)));// top,left,bottom,right
            thePanel.setLayout(new BorderLayout());
            thePanel.add(this.scrollPane, BorderLayout.CENTER);
        }
        // --- Adding to the Content Pane ---
        this.getContentPane().add(resultsContainer, BorderLayout.CENTER);

        // --- Creating the Bottom Panel ---
        final JPanel bottomPanel = new JPanel();
        {
            JPanel thePanel = bottomPanel;

            thePanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
            thePanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 5)));// top,left,bottom,right
            thePanel.add(this.closeButton);
            thePanel.add(headerSizer);
        }
        // --- Adding to the Content Pane ---
        this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        // pack sizes the dialog to its contents, but show then sets a fixed 521 by 500 size over
        // it.
        this.pack();
    }

    /**
     * Creates and shows the thesaurus dialog.
     *
     * @return a reference to the created <code>ThesaurusDialog</code> instance.
     */
    public static ThesaurusDialog show(final Component parent, final String inputText, final WordReplacer wordReplacer) {
        final Document document = createDocument(inputText);

        final SearchTextUpdater textUpdater = new SearchTextUpdater(document);

        ThesaurusView view = new ResultsView(textUpdater);
        Synonym entry = new Synonym(inputText, false);
        History history = new History(entry);
        // Results for the input text are drawn before the dialog exists, so the window opens
        // already filled.
        view.showSynonyms(entry, history);

        final SearchAction searchAction = new SearchAction(view, document);
        final Frame frame = JOptionPane.getFrameForComponent(parent);

        final ThesaurusDialog dialog = new ThesaurusDialog(frame, document, view, searchAction);

        // On a selection the word is replaced first and the dialog disposed after, so the editor
        // change is made before the window goes away.
        view.addSelectionListener(new Consumer<Synonym>() {
            @Override
            public void consume(Synonym selectedText) {
                wordReplacer.replace(selectedText);
                
                dialog.dispose();
            }
        });
        
        // initComponents must run before prepareDialog so the label text, search document and
        // results viewport are in place when pack measures them.
        dialog.initComponents();
        
        dialog.prepareDialog();
        
        dialog.setResizable(false);
        
        dialog.setSize(521, 500);
        
        // Centred after the final size is set, so centring works from 521 by 500.
        ComponentUtils.centerOnScreen(dialog);
        
        dialog.setTitle(Messages.getMessage(1440));
        
        dialog.setVisible(true);
        
        return dialog;
    }

    @Override
    public void setVisible(boolean b) {
        // Each showing first runs the shared dialog preparation and disables the replace button.
        ComponentFactory.prepareDialog(this);
        
        this.replaceButton.setEnabled(false);
        
        super.setVisible(b);
        
        // Focus is requested after the super call, once the window has been asked to show, so
        // typing lands in the search field.
        searchField.requestFocus();
    }
}
