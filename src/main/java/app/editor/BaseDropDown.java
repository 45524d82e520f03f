package app.editor;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

/** The base of drop-down lists whose renderer wraps the one the look and feel gives. */
public class BaseDropDown extends JComboBox {
  private final ListCellRenderer defaultRenderer;

  public BaseDropDown() {
    // Taken in the constructor, before anything else can replace the renderer.
    defaultRenderer = getRenderer();
  }

  /** The renderer the look and feel installed, before any other was set. */
  public ListCellRenderer getDefaultRenderer() {
    return defaultRenderer;
  }
}
