/*
 * Menu bar that builds one localized menu per entry, either at once or through TaskScheduler when
 * deferred. Items of each menu go in through SeparatedMenuAdder, and the menu itself is added to
 * the bar in a task queued with SwingTasks.runLater. The onBuilt callback is queued after every
 * menu-add task. When the menu-bar new UI option is set, the bar and every menu added through add
 * get a fixed background colour.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * menu bar built from a list of menu entries. Each menu is built up by groups of actions.
 */
public class MainMenuBar extends JMenuBar {

  public MainMenuBar(final ConfigItem config, final List<MenuEntry> menus, final boolean deferred, final SideEffect onBuilt,
      final Editor editor) {
    ComponentFactory.configure(this);

    this.onBuilt = onBuilt;
    // Must be assigned before applyBackground below, which reads it.
    settings = UIOptionsFactory.optionsFor(config, editor);
    this.applyBackground(this);

    final SideEffect build = new SideEffect() {
      @Override
      public final void runEffect() {
        buildMenus(menus, editor);
      }
    };

    if (deferred) {
      TaskScheduler.schedule(build);
    } else {
      build.runEffect();
    }
  }

  @Override
  public JMenu add(final JMenu m) {
    this.applyBackground(m);
    return super.add(m);
  }

  private void applyBackground(final JComponent component) {
    if (settings.menuBarNewUI) {
      component.setBackground(BACKGROUND);
    }
  }

  /**
   * builds the menu bar.
   */
  protected final void buildMenus(final List<MenuEntry> menus, final Editor editor) {
    for (final Iterator i = menus.iterator(); i.hasNext(); ) {
      final MenuEntry menu = (MenuEntry) i.next();
      final LocalizedMenu appMenu;
      appMenu = LocalizedMenu.create(menu.getItem().getAction());
      final List<List<Action2>> subMenus;

      // An entry with no submenu lists gets no separated items and is never added to the bar.
      if (!(subMenus = menu.getSubMenus()).isEmpty()) {
        final Editor current = editor;
        final List<List<Action2>> children = subMenus;
        final LocalizedMenu menuRef = appMenu;
        final MainMenuBar bar = this;

        SeparatedMenuAdder.addSeparatedMenus(menuRef, children);
        SwingTasks.runLater(new SideEffect() {
          @Override
          public final void runEffect() {
            if (Platform.isCompact(current)) {
              ((JMenu) menuRef).setMnemonic(-1);
            }

            // Goes through the overridden add, so the background rule also applies to this menu;
            // in compact mode the mnemonic is cleared with -1 before adding.
            bar.add((JMenu) menuRef);
          }
        });
      }

    }

    // onBuilt is checked for null, so callers may pass null when they need no notice.
    if (this.onBuilt != null) {
      SwingTasks.runLater(this.onBuilt);
    }
  }

  private final UIOptions settings;

  private static final Color BACKGROUND = new Color(14738155);

  private SideEffect onBuilt;
}
