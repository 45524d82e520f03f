package app.editor;

import com.lorvoria.editlive.java2.editor.lists.Maybe;

/**
 * What a menu module needs to know of the menu it builds: the config name of the item being built,
 * and how the items that the config names are found.
 */
public final class MenuContext {
  private final Function<String, Maybe<MenuEntry>> itemLookup;
  private String current;

  private MenuContext(final Function<String, Maybe<MenuEntry>> itemLookup) {
    this.itemLookup = itemLookup;
  }

  public static MenuContext create(final Function<String, Maybe<MenuEntry>> itemLookup) {
    return new MenuContext(itemLookup);
  }

  /** Asks the module for the named item, with this context set to that item meanwhile. */
  public Maybe<MenuEntry> forMenu(final MenuContent module, final String name) {
    // Saved and put back in finally, so a nested forMenu call leaves the outer name current again,
    // even when the module throws.
    final String outer = current;
    current = name;
    try {
      return module.forMenu(name);
    } finally {
      current = outer;
    }
  }

  /** The config name of the item being built, or null outside {@link #forMenu}. */
  public String getCurrentName() {
    return current;
  }

  /**
   * Finds another item by its config name, through the function given to create.
   */
  public Maybe<MenuEntry> lookup(final String name) {
    return itemLookup.apply(name);
  }
}
