package app.editor;

/** An item of a class combo box, e.g. a {@link TagComboItem}: it names the class it applies. */
public interface ClassOption {
  /** The class name, or null for an item that sets no class. */
  String getClassName();
}
