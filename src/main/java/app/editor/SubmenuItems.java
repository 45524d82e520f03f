/*
 * Turns looked-up submenu entries into groups of actions that are present, keeping the order of
 * the groups and of the entries inside each group.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.util.ArrayList;
import java.util.List;

/** The items of a submenu, in groups; items that were not found are left out. */
public final class SubmenuItems {
  private final List<List<Action2>> groups;

  private SubmenuItems(final List<List<Action2>> groups) {
    this.groups = groups;
  }

  public static SubmenuItems from(final List<List<Maybe<Action2>>> lookedUp) {
    final List<List<Action2>> groups = new ArrayList<List<Action2>>();
    // A group whose entries are all missing becomes an empty list rather than being dropped, so
    // there are as many groups out as in.
    for (final List<Maybe<Action2>> group : lookedUp) {
      final List<Action2> items = new ArrayList<Action2>();
      for (final Maybe<Action2> item : group) {
        // Each Maybe is iterated and whatever it yields is added, so a missing entry adds nothing.
        for (final Action2 present : item) {
          items.add(present);
        }
      }
      groups.add(items);
    }
    return new SubmenuItems(groups);
  }

  public List<List<Action2>> getGroups() {
    return groups;
  }
}
