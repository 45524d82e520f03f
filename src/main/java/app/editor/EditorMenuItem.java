package app.editor;

import java.awt.event.ActionListener;

/** A control inside a popup menu that fires like a menu item, so the menu closes when it does. */
public interface EditorMenuItem {
  /**
   * The popup menu listens here, so it can close when the control fires.
   */
  void addActionListener(ActionListener listener);
}
