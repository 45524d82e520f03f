/*
 * Builds a new popup menu on each call, adding one menu item per Action2 in list order; an empty
 * list gives an empty popup.
 */
package app.editor;

import java.util.Iterator;
import java.util.List;

import javax.swing.JPopupMenu;

final class PopupMenuSupplier extends Supplier {

  private List items;

  PopupMenuSupplier(final List menuItems) {
    items = menuItems;
  }

  @Override
  public final Object get() {
    final PopupMenuSupplier supplier = this;
    final JPopupMenu menu = new JPopupMenu();

    for (final Iterator i = supplier.items.iterator(); i.hasNext(); ) {
      menu.add(((Action2) i.next()).createMenuItem());
    }

    return menu;
  }

}
