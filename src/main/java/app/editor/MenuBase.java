package app.editor;

import javax.swing.JMenu;

/** The base of the editor's menus: a menu laid out and lettered in the editor's look. */
public class MenuBase extends JMenu {
  public MenuBase() {
    // Configured as it is made, so every menu built on this base starts in the editor's look.
    ComponentFactory.configure(this);
  }
}
