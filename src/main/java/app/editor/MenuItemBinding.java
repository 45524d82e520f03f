/*
 * Links one menu item to an action. As a property listener on the action, it copies selection
 * changes (when enabled), colour and mnemonic onto the item. It keeps a colour that paintColor
 * later fills into the item's area. syncFromAction pulls the action's current state once, and
 * bindAction moves this listener from the item's current action to a new one.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Listens to an LorvoriaAction and mirrors its selection, colour and mnemonic onto one menu item.
 */
public final class MenuItemBinding implements PropertyChangeListener {
	private JMenuItem menuItem;
	/**
	 * Null means no colour swatch is painted. The field is set by a "color" event or by
	 * syncFromAction.
	 */
	private Color color;
	/**
	 * When false, the selection is left to the item itself, and neither events nor syncFromAction
	 * change it.
	 */
	private final boolean syncSelection;

	public MenuItemBinding(JMenuItem menuItem, boolean syncSelection) {
		this.menuItem = menuItem;
		this.syncSelection = syncSelection;
		// The selection sync registers itself as an item listener on the menu item. No reference
		// is kept here, because the registration keeps it alive.
		new MenuItemSelectionSync(menuItem);
	}

	public final void bindAction(LorvoriaAction action) {
		// The listener is removed from whatever action the item holds at the moment of the call.
		// To detach the old action, this must run before the item's action is replaced.
		Action toolbarButtonAction = menuItem.getAction();
		if (toolbarButtonAction != null) {
			toolbarButtonAction.removePropertyChangeListener(this);
		}
		action.addPropertyChangeListener(this);
	}

	/**
	 * Mirrors selection, colour and mnemonic changes of the bound action onto
	 * the menu item.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("selected")) {
			if (syncSelection)	menuItem.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
		} else if (propertyName.equals("color")) {
			// A "color" event carrying null clears the swatch. By contrast, syncFromAction ignores
			// a null colour and keeps the previous one.
			color = (Color) evt.getNewValue();
		} else if (propertyName.equals("Name")) {
			((LorvoriaAction)menuItem.getAction()).setMnemonicFromString((String) evt.getNewValue());
		}
	}

	public final void paintColor(Graphics gfx) {
		// Inset by 3 pixels on each side. Example: a 100×20 item gets a 94×14 rectangle at (3,3).
		if (color != null) GraphicsUtil.fillColoredRect(gfx, 3, 3, menuItem.getWidth() - 6, menuItem.getHeight() - 6, color);
	}

	public final void syncFromAction(LorvoriaAction action) {
		if (syncSelection) {
			menuItem.setSelected(action.isSelected());
		}
		Object color = action.getValue("color");
		if (color != null) {
			this.color = (Color) color;
		}
	}
}
