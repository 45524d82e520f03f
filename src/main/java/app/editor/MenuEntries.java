package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JPopupMenu;

/**
 * Makes the menu entries of the menu modules. An entry's item is what a menu or toolbar shows; an
 * entry with groups is a submenu (or a top menu) holding them.
 */
public final class MenuEntries {
  private MenuEntries() {
  }

  public static MenuEntry forAction(final LorvoriaAction action) {
    return single(ActionWrapper.createActionItem(action));
  }

  /** An item whose menu is a submenu and whose toolbar button opens the popup. */
  public static MenuEntry forActionWithPopup(final LorvoriaAction action, final Supplier<JPopupMenu> popup) {
    return single(ActionWrapper.createPopupItemFor(action, popup));
  }

  /**
   * The menu shows the action with the items popup as a submenu; the toolbar shows the action
   * beside a second button that opens the extras popup.
   */
  public static MenuEntry forSplitAction(final LorvoriaAction action, final LorvoriaAction popupAction,
      final Function<Unit, JPopupMenu> items, final Function<Unit, JPopupMenu> extras) {
    return single(ActionWrapper.createDualActionItem(action, popupAction, items, extras));
  }

  public static MenuEntry forSubmenu(final MenuItemBuilder heading, final SubmenuItems items) {
    return submenuEntry(heading.build(), items.getGroups());
  }

  /** A submenu of the groups, or nothing when no group holds an item. */
  public static Maybe<MenuEntry> submenu(final MenuItemBuilder heading, final List<List<MenuEntry>> groups) {
    final List<List<Action2>> itemGroups = new ArrayList<List<Action2>>();
    boolean empty = true;
    for (final List<MenuEntry> group : groups) {
      itemGroups.add(items(group));
      // The submenu is dropped only when every group is empty. Empty groups are still passed on
      // when any group holds an item.
      empty &= group.isEmpty();
    }
    return empty ? Maybe.<MenuEntry>empty() : Maybe.of(submenuEntry(heading.build(), itemGroups));
  }

  public static Maybe<MenuEntry> submenuOf(final MenuItemBuilder heading, final List<Action2> items) {
    return items.isEmpty() ? Maybe.<MenuEntry>empty()
        : Maybe.of(submenuEntry(heading.build(), Collections.singletonList(items)));
  }

  /**
   * An item whose submenu (and toolbar popup) holds a new panel each time it opens; a panel that is
   * itself a popup menu is that submenu.
   */
  public static Maybe<MenuEntry> withPanel(final MenuItemBuilder heading, final Supplier<? extends JComponent> panel) {
    final Supplier<JPopupMenu> popup = new Supplier<JPopupMenu>() {
      @Override
      public JPopupMenu get() {
        // Each call to this supplier makes a fresh panel and a fresh popup.
        final JComponent content = panel.get();
        // A panel that is already a popup menu is used as the popup, not wrapped in another.
        if (content instanceof JPopupMenu) {
          return ComponentFactory.configure((JPopupMenu) content);
        }
        final JPopupMenu menu = ComponentFactory.configure(new JPopupMenu() {
          @Override
          public void setVisible(final boolean visible) {
            // A menu keeps its popup: the panel is made again each time it opens, so it shows the
            // state at the caret.
            if (visible && !isVisible()) {
              // Rebuilt only on the step from hidden to shown. A repeated setVisible(true) while
              // open keeps the current panel.
              removeAll();
              fill(this, panel.get());
            }
            super.setVisible(visible);
          }
        });
        // Filled now so the popup has content before it is first shown. Showing it replaces this
        // with a new panel.
        fill(menu, content);
        return menu;
      }
    };
    return Maybe.of(forActionWithPopup(heading.build(), popup));
  }

  private static void fill(final JPopupMenu menu, final JComponent content) {
    if (holdsMenuItems(content)) {
      // Menu items take part in the menu's selection only as children of the popup itself.
      for (final Component item : content.getComponents()) {
        // getComponents gives an array. Moving each item into the menu takes it out of the panel
        // without disturbing this loop.
        menu.add(item);
      }
    } else {
      menu.add(content);
    }
  }

  /** True for a panel of menu items and separators only, e.g. the content languages. */
  private static boolean holdsMenuItems(final JComponent content) {
    for (final Component child : content.getComponents()) {
      if (!(child instanceof JMenuItem) && !(child instanceof JSeparator)) {
        return false;
      }
    }
    // A panel with no children is not a panel of menu items, so it is added whole.
    return content.getComponentCount() > 0;
  }

  /**
   * Keeps only each entry's own item. Any groups the entries hold are not carried over.
   */
  static List<Action2> items(final List<MenuEntry> entries) {
    final List<Action2> items = new ArrayList<Action2>(entries.size());
    for (final MenuEntry entry : entries) {
      items.add(entry.getItem());
    }
    return items;
  }

  private static MenuEntry single(final Action2 item) {
    // With no groups the entry is a plain item, not a submenu.
    return MenuEntry.create(item, Collections.<List<Action2>>emptyList());
  }

  private static MenuEntry submenuEntry(final LorvoriaAction heading, final List<List<Action2>> groups) {
    final Supplier<JPopupMenu> popup = new Supplier<JPopupMenu>() {
      @Override
      public JPopupMenu get() {
        // Each request gets a new popup from the groups captured here.
        return PopupMenus.separated(groups);
      }
    };
    // The same groups go into the entry as well as into its popup.
    return MenuEntry.create(ActionWrapper.createPopupItemFor(heading, popup), groups);
  }
}
