/*
 * Shows back and forward arrow buttons for a History and steps through it when clicked. Each
 * update call throws away the old buttons and builds two new ones whose enabled state comes from
 * the history's current position. A click moves the history, hands the new entry and the history
 * to the navigation callback, then writes the entry's base word into the search text.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The back and forward buttons that will appear within the {@link ThesaurusDialog}.
 */
public final class NavigationBar extends JPanel {
    private final SearchTextUpdater textUpdater;
    /**
     * Called with the entry reached and the same History; in ResultsView it redraws the results,
     * and that redraw calls update again and rebuilds these buttons.
     */
    private final BiConsumer<Synonym, History> onNavigate;

    public NavigationBar(SearchTextUpdater textUpdater,
                         BiConsumer<Synonym, History> onNavigate) {
        this.onNavigate = onNavigate;
        this.textUpdater = textUpdater;
    }

    public final void update(final History history) {
        // Remove irrelevant back and forward buttons.
        removeAll();
        
        final ActionListener prevEntry = new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent evt) {
                // The history moves before the callback runs, so the redraw sees the new position;
                // at the start the button is disabled, so previous is not reached there through a
                // click.
                final Synonym toShow = history.previous();
                
                onNavigate.apply(toShow, history);
                
                textUpdater.update(toShow);
            }
        };
        
        final ActionListener nextEntry = new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent evt) {
                final Synonym toShow = history.next();
                
                onNavigate.apply(toShow, history);
                
                textUpdater.update(toShow);
            }
        };

        // Back is enabled unless at the start, forward unless at the last entry; a fresh history
        // with one entry disables both.
        add(createArrowButton("arrow-left", !history.isAtStart(), prevEntry));
        
        add(createArrowButton("arrow-right", !history.isAtEnd(), nextEntry));

        updateUI();
    }

    /**
     * Picks the icon from name and state: for arrow-left, enabled loads arrow-left.png and
     * disabled loads arrow-left-disabled.png from the images resource folder.
     */
    private JButton createArrowButton(String name,
                                      boolean enabled,
                                      ActionListener actionListener) {
        JButton button = ComponentFactory.createButton();

        String imagePath = "";
        
        if (enabled) {
            imagePath = "/com/lorvoria/editlive/java2/editor/images/";
            
            imagePath = imagePath + name + ".png";
        } 
        else {
            imagePath = "/com/lorvoria/editlive/java2/editor/images/";
            
            imagePath = imagePath + name + "-disabled.png";
        }

        ImageIcon icon = new ImageIcon(getClass().getResource(imagePath));
        
        button.setIcon(icon);
        
        button.addActionListener(actionListener);
        
        button.setPreferredSize(new Dimension(20,22));
        
        button.setEnabled(enabled);
        
        return button;
    }
}
