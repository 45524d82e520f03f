package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.JMenuItem;

/** A button of the list-style pop-up: runs its action and shows the action's selected state. */
public final class ListStyleItem extends JMenuItem {

    public ListStyleItem(final LorvoriaAction action) {
        final MenuItemBinding binding = new MenuItemBinding(this, true);
        setAction(action);
        binding.bindAction(action);
        // Runs last, once the action is set and bound.
        binding.syncFromAction(action);
    }
}
