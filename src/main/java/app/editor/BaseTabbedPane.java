package app.editor;

import javax.swing.JTabbedPane;

/** The base of the editor's tabbed panes, in the editor's look. */
public class BaseTabbedPane extends JTabbedPane {
  public BaseTabbedPane() {
    // Sets the editor's look once, at construction.
    ComponentFactory.configure(this);
  }
}
