package app.editor;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** Lays items into a pop-up with a grid-bag layout, row by row, the given number to a row. */
public final class PopupGridFiller {
    private static final PopupGridFiller INSTANCE = new PopupGridFiller();

    private PopupGridFiller() {
    }

    public static PopupGridFiller getInstance() {
        return INSTANCE;
    }

    /**
     * columns must be above zero, since zero throws ArithmeticException. The constraints take
     * effect only if the popup has a GridBagLayout.
     */
    public void fill(final JPopupMenu popup, final List<JMenuItem> items, final int columns) {
        for (int i = 0; i < items.size(); i++) {
            final GridBagConstraints c = new GridBagConstraints();
            // Items fill each row left to right, e.g. with 3 columns the fifth item (i = 4) goes
            // to gridx 1, gridy 1.
            c.gridx = i % columns;
            c.gridy = i / columns;
            c.insets = new Insets(2, 2, 2, 2);
            popup.add(items.get(i), c);
        }
    }
}
