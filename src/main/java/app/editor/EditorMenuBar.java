package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.util.List;

/** The editor's menu bar: a {@link MainMenuBar} built from the menu entries of the config. */
public final class EditorMenuBar extends MainMenuBar {
  public EditorMenuBar(final ConfigItem config, final List<MenuEntry> menus, final boolean deferred,
      final SideEffect onBuilt, final Editor editor) {
    // Building, the deferred case and onBuilt are all MainMenuBar's; this class adds nothing.
    super(config, menus, deferred, onBuilt, editor);
  }
}
