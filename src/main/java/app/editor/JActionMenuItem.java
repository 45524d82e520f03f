package app.editor;

import javax.swing.JCheckBoxMenuItem;

/** A menu item with a check mark, driven by its action, in the editor's look. */
public class JActionMenuItem extends JCheckBoxMenuItem {
  public JActionMenuItem() {
    // ComponentFactory.configure applies the editor's look when the item is built.
    ComponentFactory.configure(this);
  }
}
