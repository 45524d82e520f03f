/*
 * Builds colour palette popups for a colour action. createFactory wraps a builder that lays out a
 * fresh popup on each call, placing the sub-items in a ten-column grid bag. A shared listener
 * hides the popup once a swatch is pressed.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/** The colour palette popup of a colour action: a grid of swatches, one per sub-item. */
public final class ColorPopups {
  private static final int COLUMNS = 10;
  private static final Dimension SWATCH_SIZE = new Dimension(20, 20);

  private ColorPopups() {
  }

  /**
   * Each popup shows the action's sub-items: those with a colour as swatches, ten to a row, a
   * disabled sub-item as a line between groups, and the others as full-width items.
   */
  public static Supplier<JPopupMenu> createFactory(final LorvoriaAction action) {
    return new Supplier<JPopupMenu>() {
      @Override
      public JPopupMenu get() {
        return create(action);
      }
    };
  }

  private static JPopupMenu create(final LorvoriaAction action) {
    final JPopupMenu popup = ComponentFactory.configure(new JPopupMenu());
    popup.setLayout(new GridBagLayout());
    final ActionListener close = new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        popup.setVisible(false);
      }
    };
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(1, 1, 1, 1);
    int column = 0;
    int row = 0;
    for (final LorvoriaAction item : action.getSubItems()) {
      if (item.getValue("color") != null) {
        final ColorSwatchButton swatch = new ColorSwatchButton(item);
        swatch.setToolTipText((String) item.getValue(Action.NAME));
        swatch.setPreferredSize(SWATCH_SIZE);
        swatch.setBorder(BorderFactory.createEmptyBorder());
        swatch.addActionListener(close);
        // Wraps before placing: after ten swatches, column equals COLUMNS, so the eleventh swatch
        // lands at row 1, column 0.
        if (column == COLUMNS) {
          column = 0;
          row++;
        }
        c.gridx = column++;
        c.gridy = row;
        // The constraints object is shared between both branches, so width and fill are reset here
        // after a full-width row has set them.
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        popup.add(swatch, c);
      } else {
        // A non-colour item takes a row of its own. With swatches on row 0, row becomes 1 and the
        // item goes there. Row then moves to 2, so the next swatch starts a fresh row at column 0.
        row++;
        column = 0;
        c.gridx = 0;
        c.gridy = row++;
        c.gridwidth = COLUMNS;
        c.fill = GridBagConstraints.HORIZONTAL;
        if (item.isEnabled()) {
          final JMenuItem menuItem = MenuItemFactory.create(item);
          popup.add(ComponentFactory.configure(menuItem), c);
        } else {
          popup.add(new JSeparator(), c);
        }
      }
    }
    return popup;
  }
}
