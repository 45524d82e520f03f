/*
 * Creates a style drop-down that wraps the default renderer in an ActionListCellRenderer and
 * installs the width-adjusting popup. Whenever its model is replaced, it sets the prototype to the
 * widest non-heading action so the closed width fits the longest style name. The preferred size
 * can only be derived, never set from outside.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ListCellRenderer;

public final class StylesDropDown extends BaseDropDown {
    private StylesDropDown() {
    }

    public static StylesDropDown create() {
        StylesDropDown dropDown;
        ComponentFactory.configure(dropDown = new StylesDropDown());

        ListCellRenderer renderer;
        Preconditions.checkNotNull(renderer = dropDown.getDefaultRenderer());
        dropDown.setRenderer(new ActionListCellRenderer(Optional.of(renderer)));

        ComboPopups.installPopup(dropDown);

        // Fires only when setModel replaces the model, not when items change inside it; every
        // element must be a LorvoriaAction or the cast throws, and with no styles the prototype
        // becomes null.
        dropDown.addPropertyChangeListener("model", new PropertyChangeListener() {
            @Override
            public final void propertyChange(PropertyChangeEvent evt) {
                // Set the prototype value to the widest style value
                ComboBoxModel model = dropDown.getModel();
                List<LorvoriaAction> actions = new ArrayList<LorvoriaAction>();
                for (int i = 0; i < model.getSize(); i++) {
                    actions.add((LorvoriaAction) model.getElementAt(i));
                }

                List<LorvoriaAction> styles = ComboPopups.filterStyles(actions);

                dropDown.setPrototypeDisplayValue(
                        ComboPopups.widestAction(styles, dropDown.getFontMetrics(dropDown.getFont())));
            }
        });

        return dropDown;
    }

    @Override
    public final void setPreferredSize(Dimension preferredSize) {
        throw new IllegalStateException("Don't set the preferredSize for the StylesDropDown");
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Adds 2 pixels, then enforces a 100-pixel minimum: 90 becomes 100, and 150 becomes 152.
        preferredSize.width = (preferredSize.width + 2);
        preferredSize.width = Math.max(100, preferredSize.width);

        return preferredSize;
    }
}
