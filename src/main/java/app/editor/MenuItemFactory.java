/*
 * Picks the kind of menu item for an action, either through create directly or through FACTORY
 * wherever a Function is expected.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.JMenuItem;

public final class MenuItemFactory {

	public static final Function<LorvoriaAction, JMenuItem> FACTORY = new Function<LorvoriaAction, JMenuItem>() {
		@Override
		public final JMenuItem apply(LorvoriaAction input) {
			return create(input);
		}
	};

	public static JMenuItem create(LorvoriaAction action) {
		// Uses identity comparison, so only the Boolean.TRUE instance gives a check-mark item.
		// Null or any other value gives an ActionToolItem.
		return action.getValue("showcheckmark") == Boolean.TRUE ?
		       new ActionMenuItem(action) :
		       new ActionToolItem(action);
	}
}
