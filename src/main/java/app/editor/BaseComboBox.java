package app.editor;

import javax.swing.JComboBox;

/** The base of the editor's combo boxes, in the editor's look. */
public class BaseComboBox extends JComboBox {
  public BaseComboBox() {
    // Sets the editor's look once, at construction.
    ComponentFactory.configure(this);
  }
}
