/*
 * Exposes an item together with an AWT component that belongs to it.
 */
package app.editor;

import java.awt.Component;

public interface ComponentHolder<T> {
	T getItem();
	Component getComponent();
}
