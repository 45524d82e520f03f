/*
 * Pairs an index with a component as an immutable value.
 */
package app.editor;

import java.awt.Component;

public class IndexedComponent {
	public final int index;
	public final Component component;

	IndexedComponent(int i, Component comp) {
		index = i;
		component = comp;
	}

	public static IndexedComponent of(int i, Component comp) {
		return new IndexedComponent(i, comp);
	}

	/**
	 * Equal only when the indexes match and the components then compare equal by their own equals.
	 */
	public boolean equals(Object o) {
		if (o instanceof IndexedComponent) {
			IndexedComponent thsX = (IndexedComponent) o;

			boolean retval = index == thsX.index;
			if (retval) {
				retval = component.equals(thsX.component);
			}

			return retval;
		} else {
			return false;
		}
	}

	public String toString() {
		return "XComponent: " + index + ": " + component;
	}
}
