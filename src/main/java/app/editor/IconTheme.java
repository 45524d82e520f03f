package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

/** The icons of toolbar buttons: the default theme keeps each action's own small icon. */
public final class IconTheme {
  /**
   * One shared instance, whose blank icon is read once when the class loads.
   */
  private static final IconTheme DEFAULT = new IconTheme(EditorIcons.getEmptyIcon());

  /** Shown for an action that has no icon of its own. */
  private final Icon missingIcon;

  private IconTheme(final Icon missingIcon) {
    this.missingIcon = missingIcon;
  }

  public static IconTheme getDefault() {
    return DEFAULT;
  }

  /** Gives each action without an icon or text the theme's blank icon, and returns the actions. */
  List<List<LorvoriaAction>> apply(final List<List<LorvoriaAction>> actions) {
    for (final List<LorvoriaAction> group : actions) {
      for (final LorvoriaAction action : group) {
        // An action that shows text needs no icon. putValue changes the action itself, so every
        // menu or toolbar sharing it gets the blank icon.
        if (action.getValue(Action.SMALL_ICON) == null && !action.allowsText()) {
          action.putValue(Action.SMALL_ICON, missingIcon);
        }
      }
    }
    // The same list, changed in place.
    return actions;
  }
}
