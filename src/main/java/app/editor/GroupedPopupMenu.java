package app.editor;

import java.awt.Component;
import java.util.List;

/** The editor's context menu: a {@link ContextMenu} of groups of items, separated by lines. */
public final class GroupedPopupMenu extends ContextMenu {
  /**
   * Shared by all menus; each getComponent call creates and configures a new menu item.
   */
  private static final Function<Action2, MenuAction> toMenuAction = new Function<Action2, MenuAction>() {
    @Override
    public MenuAction apply(final Action2 item) {
      return new MenuAction() {
        @Override
        public Component getComponent() {
          return ComponentFactory.configure(item.createMenuItem());
        }
      };
    }
  };

  public GroupedPopupMenu(final List<List<Action2>> groups) {
    // The nesting is kept: each inner list stays one group between separators.
    super(Lists.mapNestedList(toMenuAction, groups));
  }
}
