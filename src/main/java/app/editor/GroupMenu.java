/*
 * A menu for an action that holds sub-actions, whose entries are rebuilt from those sub-actions
 * every time its popup opens. Instances are made only through FACTORY, since the constructor is
 * private.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;

import javax.swing.JMenuItem;

public final class GroupMenu extends MenuBase {
	private final LorvoriaAction action;
	public static final Function<LorvoriaAction, JMenuItem> FACTORY = new Function<LorvoriaAction, JMenuItem>() {
		@Override
		public final JMenuItem apply(LorvoriaAction action) {
			return new GroupMenu(action);
		}
	};

	private GroupMenu(LorvoriaAction action) {
		ComponentFactory.makeComponentUnfocusable((Component) this);
		this.action = action;
		setAction(action);
	}

	/**
	 * Rebuilds the sub items from the action each time the popup is shown.
	 */
	@Override
	public final void setPopupMenuVisible(boolean visible) {
		if (visible) {
			// Clearing first keeps entries from an earlier opening from piling up alongside the
			// rebuilt ones.
			removeAll();

			for (LorvoriaAction subAction : action.getSubItems()) {
				JMenuItem actionButton = new ActionToolItem(subAction);
				// Sub-actions flagged as style headings get the heading UI, which disables them
				// and draws them as separators with a title.
				if (Boolean.TRUE.equals(subAction.getValue("IS_STYLE_HEADING"))) {
					actionButton.setUI(new HeadingMenuItemUI());
				}
				add(actionButton);
			}

			// With no sub-actions, a single disabled item showing a looked-up message is added, so
			// the popup never opens empty.
			if (getItemCount() == 0) {
				JMenuItem disabledNoneItem = ComponentFactory.createMenuItem(Messages.get(852));
				ComponentFactory.makeComponentUnfocusable((Component) disabledNoneItem);
				disabledNoneItem.setEnabled(false);
				add(disabledNoneItem);
			}
		}
		// Runs after the rebuild, for both showing and hiding, so the popup is shown with its new
		// entries in place.
		super.setPopupMenuVisible(visible);
	}
}
