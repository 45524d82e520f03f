package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the inline toolbar that the config gives for a tag: the toolbar under toolbars whose name
 * is the tag, as groups of the bean's actions split at separators.
 */
public final class ToolbarRegistry {
  private ToolbarRegistry() {
  }

  /** Empty when the config has no toolbar of that name. */
  public static Optional<List<List<LorvoriaAction>>> get(final ELJBean bean, final String tag) {
    final ConfigItem toolbars = bean.getConfig().getFirstChildItem("toolbars");
    if (toolbars == null) {
      return Optional.empty();
    }
    for (final ConfigItem toolbar : toolbars.getAllChildItems()) {
      // The name is matched ignoring case. A toolbar with no name never matches, since
      // equalsIgnoreCase(null) is false.
      if (tag.equalsIgnoreCase(toolbar.getSetting("name"))) {
        return Optional.of(groups(bean, toolbar));
      }
    }
    return Optional.empty();
  }

  private static List<List<LorvoriaAction>> groups(final ELJBean bean, final ConfigItem toolbar) {
    final List<List<LorvoriaAction>> groups = new ArrayList<List<LorvoriaAction>>();
    List<LorvoriaAction> group = new ArrayList<LorvoriaAction>();
    for (final ConfigItem item : toolbar.getAllChildItems()) {
      final String name = item.getSetting("name");
      // Any item whose name contains "separator" closes the current group. Empty groups are never
      // added, so leading or repeated separators do nothing.
      if (item.getName().toLowerCase().contains("separator")) {
        if (!group.isEmpty()) {
          groups.add(group);
          group = new ArrayList<LorvoriaAction>();
        }
      } else if (name != null) {
        final LorvoriaAction action = bean.getActionController().getAction(name);
        // Names with no action in the bean are dropped without notice.
        if (action != null) {
          group.add(action);
        }
      }
    }
    // The last group has no separator after it, so it is added here.
    if (!group.isEmpty()) {
      groups.add(group);
    }
    return groups;
  }
}
