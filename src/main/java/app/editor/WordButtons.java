/*
 * Builds borderless, unfilled text buttons that run a given action and brighten on hover.
 */
package app.editor;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public final class WordButtons {

    public static JButton createWordButton(final ActionListener action,
                                           final String name) {
        final JButton wordButton = 
        ComponentFactory.createButton(Messages.getMessage(309));
        Fonts.applyRegular(wordButton);
        
        // ResultsView passes insertThisWord for the header button and insertWord for row buttons.
        wordButton.setName(name);
        
        // No border and no filled content area, so only the label text shows, in the inactive text
        // colour until hovered.
        wordButton.setBorder(new EmptyBorder(0,0,0,0));
        
        wordButton.setContentAreaFilled(false);
        
        wordButton.setForeground(UIManager.getColor("TextField.inactiveForeground"));
        
        wordButton.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));

        wordButton.addActionListener(action);
        
        // Entering switches to the normal text colour and exiting switches back to the inactive
        // one.
        wordButton.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseEntered(MouseEvent evt) {
                wordButton.setForeground(UIManager.getColor("TextField.foreground"));
            }
            
            @Override
            public final void mouseExited(MouseEvent evt) {
                wordButton.setForeground(UIManager.getColor("TextField.inactiveForeground"));
            }
        });
        
        return wordButton;
    }
}
