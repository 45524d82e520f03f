package app.editor;

/** Gives the item that a menu or toolbar of the config names, where it knows the name. */
public interface MenuSource {
  /**
   * Empty when this source does not know the name.
   */
  Optional<Action2> forMenu(String menuName);
}
