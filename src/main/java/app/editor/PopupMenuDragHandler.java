package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

/**
 * Shows the popup menu of an action when its component is pressed or
 * activated, and forwards drag and release events to the popup menu.
 */
public final class PopupMenuDragHandler extends MouseAdapter implements ActionListener {
	/**
	 * Set once a drag has been forwarded and cleared when the popup hides. A plain press and
	 * release leaves the menu open.
	 */
	private boolean armed;
	private final JPopupMenu popupMenu;
	private final Action action;
	private final Component source;

	public PopupMenuDragHandler(LorvoriaAction action, JPopupMenu popupMenu, Component source) {
		this.popupMenu = popupMenu;
		this.action = action;
		this.source = source;
		// However the popup closes, the action is deselected and the drag state is reset.
		popupMenu.addPopupMenuListener(new PopupMenuAdapter() {
			@Override
			public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				action.setSelected(false);
				armed = false;
			}
		});
	}

	/**
	 * Show the popup menu when the button is pressed (not just clicked).
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		// Opening on press rather than click lets the user drag straight into the menu and release
		// on an item.
		showPopup();
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		if (action.isEnabled() && armed) {
			// Converted to popup coordinates before hit-testing and dispatch.
			e = SwingUtilities.convertMouseEvent(source, e, popupMenu);
			for (AbstractButton button : Optionals.castOptional(popupMenu.getComponentAt(e.getX(), e.getY()), AbstractButton.class)) {
				button.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			}
			popupMenu.dispatchEvent(e);
		}
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		MouseEvent eventPopup = SwingUtilities.convertMouseEvent(source, e, popupMenu);
		popupMenu.dispatchEvent(eventPopup);
		// Marks the gesture as a drag, so the following release is treated as choosing an item.
		armed = true;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		showPopup();
	}

	/**
	 * Shows the menu below the source component, aligned to its leading edge.
	 */
	private void showPopup() {
		if (action.isEnabled()) {
			// Right-to-left aligns the popup's right edge with the source's. For example, width 40
			// and popup width 120 give x = -80. The y offset puts the popup's top at the source's
			// bottom edge.
			popupMenu.show(source,
			               (popupMenu.getComponentOrientation().isLeftToRight())
			               ? 0
			               : source.getWidth() - (int) popupMenu.getPreferredSize().getWidth(),
			               source.getHeight() < source.getHeight()
			               ? source.getHeight() + (source.getHeight() - source.getHeight()) / 2
			               : source.getHeight());
		}
	}
}
