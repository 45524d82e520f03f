package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JMenuItem;

/**
 * Keeps the menu item's selection state in line with its action's selection.
 */
public final class MenuItemSelectionSync implements ItemListener {
	private JMenuItem menuItem;

	public MenuItemSelectionSync(JMenuItem menuItem) {
		this.menuItem = menuItem;
		this.menuItem.addItemListener(this);
	}

	/**
	 * On every toggle, forces the model back to the action's selection, so a click cannot leave
	 * item and action out of step. Actions that are not LorvoriaActions are left alone.
	 */
	@Override
	public final void itemStateChanged(ItemEvent e) {
		Action maybeLorvoriaAction = menuItem.getAction();
		if (maybeLorvoriaAction instanceof LorvoriaAction) {
			LorvoriaAction lorvoriaAction = (LorvoriaAction) maybeLorvoriaAction;
			ButtonModel model = menuItem.getModel();
			boolean selected = lorvoriaAction.isSelected();
			// Writing only on a difference avoids firing another item event when the two already
			// agree.
			if (selected != model.isSelected()) {
				model.setSelected(selected);
			}
		}
	}
}
