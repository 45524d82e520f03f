package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the items that the config lists under the item a menu module is building. */
public final class ConfiguredMenus {
  private ConfiguredMenus() {
  }

  /**
   * The groups of entries configured under the context's current item anywhere below the root,
   * split at separators; names without an item are left out.
   */
  public static List<List<MenuEntry>> from(final ConfigItem root, final MenuContext context) {
    final String name = context.getCurrentName();
    final ConfigItem item = name == null || root == null ? null : find(root, name);
    if (item == null) {
      return Collections.emptyList();
    }
    final List<List<MenuEntry>> groups = new ArrayList<List<MenuEntry>>();
    List<MenuEntry> group = new ArrayList<MenuEntry>();
    for (final ConfigItem child : item.getAllChildItems()) {
      final String childName = child.getSetting("name");
      if (child.getName().toLowerCase().contains("separator")) {
        groups.add(group);
        group = new ArrayList<MenuEntry>();
      } else if (childName != null) {
        for (final MenuEntry entry : context.lookup(childName)) {
          group.add(entry);
        }
      }
    }
    groups.add(group);
    return groups;
  }

  private static ConfigItem find(final ConfigItem parent, final String name) {
    for (final ConfigItem child : parent.getAllChildItems()) {
      if (name.equalsIgnoreCase(child.getSetting("name")) && !child.getAllChildItems().isEmpty()) {
        return child;
      }
      final ConfigItem found = find(child, name);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
