/*
 * Holds the list-type label, the combo box and the Consumer<ListState> that swaps the combo's
 * model; all three are set once at construction.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListState;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class ListControls {

    public final Consumer<ListState> sourceSupplier;
    public final JLabel label;
    public final JComboBox combo;

    public ListControls(Consumer<ListState> sourceSupplier, JLabel label, JComboBox combo) {
        this.sourceSupplier = sourceSupplier;
        this.label = label;
        this.combo = combo;
    }

}
