package app.editor;

import java.awt.Component;
import java.util.List;

import javax.swing.JPopupMenu;

/** Helpers that fill popup menus. */
public final class PopupMenus {
  private PopupMenus() {
  }

  public static void addAll(final JPopupMenu menu, final List<? extends Component> items) {
    for (final Component item : items) {
      // A component has only one parent, so adding it here takes it out of any other container.
      menu.add(item);
    }
  }

  /** A popup of the groups of items, with a separator between groups that are not empty. */
  static JPopupMenu separated(final List<List<Action2>> groups) {
    final JPopupMenu menu = ComponentFactory.configure(new JPopupMenu());
    for (final List<Action2> group : groups) {
      // Empty groups are skipped, so they never cause two separators in a row.
      if (group.isEmpty()) {
        continue;
      }
      // A separator goes in only once something is already in the menu and before a group's items,
      // so none leads or trails.
      if (menu.getComponentCount() > 0) {
        menu.addSeparator();
      }
      for (final Action2 item : group) {
        menu.add(ComponentFactory.configure(item.createMenuItem()));
      }
    }
    return menu;
  }
}
