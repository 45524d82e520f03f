/*
 * Holds a top-level menu's item and its submenu groups in final fields. MainMenuBar turns each
 * inner list into a block of items set apart by separators; the list is stored as given.
 */
package app.editor;

import java.util.List;

/**
 * represents a top level menu containing sub menus.
 */
public final class MenuEntry {

  public static MenuEntry create(final Action2 menuItem, final List<List<Action2>> subMenus) {
    return new MenuEntry(menuItem, subMenus);
  }

  private MenuEntry(final Action2 menuItem, final List<List<Action2>> subMenus) {
    item = menuItem;
    this.subMenus = subMenus;
  }

  private final Action2 item;

  private final List<List<Action2>> subMenus;

  public final Action2 getItem() {
    return item;
  }

  public final List<List<Action2>> getSubMenus() {
    return subMenus;
  }

}
