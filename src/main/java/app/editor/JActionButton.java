package app.editor;

import javax.swing.JMenuItem;

/** A plain menu item driven by its action, in the editor's look. */
public class JActionButton extends JMenuItem {
  public JActionButton() {
    // ComponentFactory.configure applies the editor's look when the item is built.
    ComponentFactory.configure(this);
  }
}
