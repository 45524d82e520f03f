/*
 * Builds a vertical column of toggle buttons that share one ButtonGroup, so choosing a card
 * deselects the others. Each press sends a new ActionEvent to every registered listener. The
 * event's source is the selector itself, not the button, and its command is the card's name.
 * Listeners may be added before or after cards, since the list is read at press time.
 */
package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A column of picture buttons, one per card of a card panel. Choosing one tells the listeners the
 * card's name as the action command; the first card starts chosen.
 */
public final class CardSelector extends JPanel {
  private final ButtonGroup group = new ButtonGroup();
  private final List<ActionListener> listeners = new ArrayList<ActionListener>();

  public CardSelector() {
    ComponentFactory.configure(this);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
  }

  public void addSelectionListener(final ActionListener listener) {
    listeners.add(listener);
  }

  public void addCard(final String name, final String text, final Icon icon) {
    final JToggleButton button = ComponentFactory.createToggleButton();
    button.setText(text);
    button.setIcon(icon);
    button.setActionCommand(name);
    button.setHorizontalTextPosition(SwingConstants.CENTER);
    button.setVerticalTextPosition(SwingConstants.BOTTOM);
    button.setAlignmentX(Component.CENTER_ALIGNMENT);
    ButtonStyles.styleButton(button);
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        // Loops over a copy, so a listener that adds another listener while the event is being
        // sent causes no ConcurrentModificationException.
        for (final ActionListener listener : new ArrayList<ActionListener>(listeners)) {
          listener.actionPerformed(new ActionEvent(CardSelector.this, ActionEvent.ACTION_PERFORMED, name));
        }
      }
    });
    group.add(button);
    // The count is zero only for the first card, which gets no gap and starts selected.
    // setSelected sends no action event, so listeners are not told about that first choice. With
    // three cards the panel holds button, strut, button, strut, button.
    if (getComponentCount() > 0) {
      add(Box.createVerticalStrut(4));
    } else {
      button.setSelected(true);
    }
    add(button);
  }
}
