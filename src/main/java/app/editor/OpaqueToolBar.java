/*
 * A toolbar whose opacity setting reaches its direct children, and which can skip painting its own
 * background entirely.
 */
package app.editor;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * @see #setOpaque(boolean)
 */
public final class OpaqueToolBar extends JToolBar {

	private final boolean transparent;

	public OpaqueToolBar(boolean transparent) {
		this.transparent = transparent;
	}

	/**
	 * Propagates setOpaque() to contained components.
	 */
	@Override
	public final void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
		Component[] components = getComponents();
		for (int i = 0, componentsLength = components.length; i < componentsLength; i++) {
			Component component = components[i];
			// The loop body runs only for children that the cast helper returns as JComponents.
			// Nested descendants below the direct children are not visited.
			for (JComponent jComponent : Optionals.castOptional(component, JComponent.class)) {
				jComponent.setOpaque(opaque);
			}
		}
	}

	@Override
	protected final void paintComponent(Graphics g) {
		// When transparent, the toolbar's background fill is skipped, but children are still
		// painted.
		if (!transparent) super.paintComponent(g);
	}
}
