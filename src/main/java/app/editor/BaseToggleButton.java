package app.editor;

/** The base of the editor's toggle buttons, in the editor's look. */
public class BaseToggleButton extends ToolTipToggleButton {
  public BaseToggleButton() {
    // Sets the editor's look once, at construction.
    ComponentFactory.configure(this);
  }
}
