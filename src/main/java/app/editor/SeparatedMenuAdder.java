package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Responsible for adding separated menus into a menu component.
 */
public final class SeparatedMenuAdder {

  /**
   * adds a set of menu items into a menu separated by separators.
   *
   * @param menuComponent
   *          the menu to add the menu items into.
   * @param menus
   *          a list of list. Each list will be separated by a separator.
   */
  public static void addSeparatedMenus(final Container menuComponent, final List<List<Action2>> menus) {
    // Each Action2 becomes a JMenuItem configured the same way as other components.
    final Function<Action2, Component> action2ToMenuItem = new Function<Action2, Component>() {
      @Override
      public Component apply(final Action2 action2) {
        final JMenuItem item = action2.createMenuItem();
        ComponentFactory.configure((Component) item);
        return item;
      }
    };

    final Function<List<Component>, Boolean> notEmpty = new Function<List<Component>, Boolean>() {
      @Override
      public Boolean apply(final List<Component> components) {
        return Boolean.valueOf(!components.isEmpty());
      }
    };

    // Empty groups are dropped before interleaving, so they add no separators of their own.
    final List<List<Component>> buckets = Lists2.filter(notEmpty, Lists.mapNestedList(action2ToMenuItem, menus));
    final Supplier<Component> supplySeparator = new Supplier<Component>() {
      @Override
      public Component get() {
        // A new separator is made for each gap because a Swing component can have only one parent.
        return new JPopupMenu.Separator();
      }
    };

    final List<Component> components = CollectionMapper.interleave(supplySeparator, buckets);
    // The items are created on the calling thread, but adding them to the menu is queued through
    // SwingTasks.runLater.
    SwingTasks.runLater(ComponentUtils.addMenusTask(menuComponent, components));
  }

}
