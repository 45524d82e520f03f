/*
 * Collects a menu item's settings through chained calls that each return the builder, then build
 * turns them into a new LorvoriaAction. Filters and listeners accumulate in call order, while
 * icon, check mark and mnemonic keep the last value set. Calling build again makes a fresh action
 * with the same settings and listeners.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

/** Collects the name, icon, filters and behaviour of a menu item, then builds its action. */
public final class MenuItemBuilder {
  private final String name;
  private Icon icon;
  private final List<EnabledFilter> filters = new ArrayList<EnabledFilter>();
  private final List<Consumer<ActionEvent>> listeners = new ArrayList<Consumer<ActionEvent>>();
  /**
   * build puts the showcheckmark value only when getValue of this setting holds one, so the item
   * factory decides when it holds none.
   */
  private TriState checkMark = TriState.AUTO;
  private boolean toggles;
  /**
   * Stays null until withDefault is called; build sets MNEMONIC_KEY only when a key code was
   * given.
   */
  private Integer mnemonic;

  private MenuItemBuilder(final String name, final Icon icon) {
    this.name = name;
    this.icon = icon;
  }

  /** The heading of a submenu. */
  public static MenuItemBuilder submenu(final String name) {
    return new MenuItemBuilder(name, null);
  }

  public static MenuItemBuilder withIcon(final String name, final Icon icon) {
    return new MenuItemBuilder(name, icon);
  }

  public static MenuItemBuilder withOptionalIcon(final String name, final Maybe<Icon> icon) {
    final MenuItemBuilder builder = new MenuItemBuilder(name, null);
    // Runs at most once: the icon is copied when the Maybe holds one and stays null otherwise.
    for (final Icon present : icon) {
      builder.icon = present;
    }
    return builder;
  }

  public static MenuItemBuilder withListener(final String name, final Icon icon, final Consumer<ActionEvent> listener) {
    return new MenuItemBuilder(name, icon).onAction(listener);
  }

  public MenuItemBuilder icon(final Icon newIcon) {
    icon = newIcon;
    return this;
  }

  public MenuItemBuilder filter(final EnabledFilter filter) {
    filters.add(filter);
    return this;
  }

  public MenuItemBuilder filters(final EnabledFilter... newFilters) {
    return filterList(Arrays.asList(newFilters));
  }

  public MenuItemBuilder filterList(final List<EnabledFilter> newFilters) {
    filters.addAll(newFilters);
    return this;
  }

  /** Whether the item shows a check mark; AUTO leaves it to the item factory. */
  public MenuItemBuilder selectable(final TriState value) {
    checkMark = value;
    return this;
  }

  /** Each click flips the selected state of the action. */
  public MenuItemBuilder toggle() {
    toggles = true;
    return this;
  }

  public MenuItemBuilder onAction(final Consumer<ActionEvent> listener) {
    listeners.add(listener);
    return this;
  }

  /** The key code of the item's mnemonic. */
  public MenuItemBuilder withDefault(final int keyCode) {
    mnemonic = Integer.valueOf(keyCode);
    return this;
  }

  public LorvoriaAction build() {
    final LorvoriaAction action = new LorvoriaAction(name, icon);
    for (final Boolean showCheckMark : checkMark.getValue()) {
      action.putValue("showcheckmark", showCheckMark);
    }
    if (mnemonic != null) {
      action.putValue(Action.MNEMONIC_KEY, mnemonic);
    }
    for (final EnabledFilter filter : filters) {
      action.addEnabledFilter(filter);
    }
    // The flip listener is added before any onAction listener, so it comes first in the action's
    // listener order.
    if (toggles) {
      action.addActionListener(ActionListeners.fromSideEffect(new SideEffect() {
        @Override
        public void runEffect() {
          // Reads the state at click time, so two clicks bring the action back to the state it
          // started in.
          action.setSelected(!action.isSelected());
        }
      }));
    }
    // Listeners are attached in the order onAction was called, each wrapped as an ActionListener.
    for (final Consumer<ActionEvent> listener : listeners) {
      action.addActionListener(ActionListeners.of(listener));
    }
    return action;
  }
}
