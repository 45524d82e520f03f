package app.editor;

import java.awt.Component;

/** An item of a context menu, which makes the component that shows it. */
public interface MenuAction {
  /**
   * The component the context menu shows for this item.
   */
  Component getComponent();
}
