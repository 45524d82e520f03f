package app.editor;

import java.util.ArrayList;
import java.util.List;

/** Joins groups of menu entries. */
public final class MenuItemLists {
  private MenuItemLists() {
  }

  /** The first groups, then the second, leaving out empty groups. */
  public static List<List<MenuEntry>> combine(final List<List<MenuEntry>> first, final List<List<MenuEntry>> second) {
    final List<List<MenuEntry>> result = new ArrayList<List<MenuEntry>>();
    for (final List<List<MenuEntry>> groups : Lists.of(first, second)) {
      for (final List<MenuEntry> group : groups) {
        // Empty groups are dropped. The rest keep their order, first's groups before second's.
        if (!group.isEmpty()) {
          result.add(group);
        }
      }
    }
    return result;
  }
}
