package com.lorvoria.editlive.java2.editor.actionhandler;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A command of the editor as a Swing action. It is enabled only while its own flag and every
 * enabled filter added to it allow it, it has a selected state (property "selected") and sub items,
 * and performing it runs its own action listeners in the order added.
 */
public class LorvoriaAction extends AbstractAction {
  private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<ActionListener>();
  private final List<EnabledFilter> filters = new CopyOnWriteArrayList<EnabledFilter>();
  /**
   * Any filter turn recomputes the whole state and fires "enabled" only if it differs from the
   * state last told.
   */
  private final PropertyChangeListener filterListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
      fireEnabled(shownEnabled);
    }
  };
  private boolean selected;
  private List<LorvoriaAction> subItems;
  /** The enabled state last told to the listeners. */
  private boolean shownEnabled = true;

  public LorvoriaAction() {
  }

  public LorvoriaAction(final String name) {
    super(name);
  }

  public LorvoriaAction(final String name, final Icon icon) {
    super(name, icon);
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    // Copy-on-write, so a listener added during a run takes part from the next run on.
    for (final ActionListener listener : actionListeners) {
      listener.actionPerformed(event);
    }
  }

  public void addActionListener(final ActionListener listener) {
    actionListeners.add(listener);
  }

  public List<ActionListener> getActionListeners() {
    // A read-only view that follows later additions.
    return Collections.unmodifiableList(actionListeners);
  }

  /** Enabled while the action's own flag and all its filters allow it. */
  @Override
  public boolean isEnabled() {
    // The own flag, set through setEnabled.
    if (!super.isEnabled()) {
      return false;
    }
    for (final EnabledFilter filter : filters) {
      if (!filter.isEnabled()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void setEnabled(final boolean enabled) {
    // The old value is the state last told, not the flag. While a filter blocks, setEnabled(true)
    // fires nothing.
    final boolean old = shownEnabled;
    // Sets the field directly. AbstractAction.setEnabled would fire with the flag alone and ignore
    // the filters.
    this.enabled = enabled;
    fireEnabled(old);
  }

  public void addEnabledFilter(final EnabledFilter filter) {
    final boolean old = shownEnabled;
    // The state is fired at once, so a filter that is already off turns the action off right away.
    filters.add(filter);
    filter.addPropertyChangeListener(filterListener);
    fireEnabled(old);
  }

  private void fireEnabled(final boolean old) {
    shownEnabled = isEnabled();
    if (old != shownEnabled) {
      firePropertyChange("enabled", Boolean.valueOf(old), Boolean.valueOf(shownEnabled));
    }
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(final boolean selected) {
    final boolean old = this.selected;
    this.selected = selected;
    if (old != selected) {
      firePropertyChange("selected", Boolean.valueOf(old), Boolean.valueOf(selected));
    }
  }

  /** The sub items, made by createStaticSubItems on first use unless set. */
  public List<LorvoriaAction> getSubItems() {
    // Made once. After setSubItems(null) they are made again on the next get.
    if (subItems == null) {
      subItems = createStaticSubItems();
    }
    return subItems;
  }

  /** Replaces the sub items and tells the listeners (property "subitems"). */
  protected void setSubItems(final List<LorvoriaAction> items) {
    final List<LorvoriaAction> old = subItems;
    subItems = items;
    // No event when the old and new lists are equal, because AbstractAction fires only on a real
    // change.
    firePropertyChange("subitems", old, items);
  }

  /** The sub items an action has from the start; none unless a subclass says. */
  protected List<LorvoriaAction> createStaticSubItems() {
    return Collections.emptyList();
  }

  /** Toolbar buttons show the name only when "allowtext" is TRUE. */
  public boolean allowsText() {
    return Boolean.TRUE.equals(getValue("allowtext"));
  }

  public String getText() {
    return (String) getValue(NAME);
  }

  /** The font the action's item is drawn in ("fontface"), or null. */
  public Font getFont() {
    return (Font) getValue("fontface");
  }

  public Icon getIcon() {
    return (Icon) getValue(SMALL_ICON);
  }

  /**
   * Takes the mnemonic from the letter after the first '&' of the name; without one, keeps the
   * current mnemonic while the name still holds its letter and drops it otherwise.
   */
  public void setMnemonicFromString(final String name) {
    if (name == null) {
      return;
    }
    // Example: "Sa&ve" gives 'V'. A trailing '&' has no letter after it and falls through to the
    // check below.
    final int amp = name.indexOf('&');
    if (amp >= 0 && amp + 1 < name.length()) {
      putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(name.charAt(amp + 1))));
      return;
    }
    final Object mnemonic = getValue(MNEMONIC_KEY);
    // Example: mnemonic 'S' is kept for "Save" and dropped for "Open".
    if (mnemonic instanceof Integer
        && name.toUpperCase().indexOf(Character.toUpperCase((char) ((Integer) mnemonic).intValue())) < 0) {
      putValue(MNEMONIC_KEY, null);
    }
  }

  /** The name: combo boxes and lists show an item by it, e.g. a font face or size. */
  @Override
  public String toString() {
    final Object name = getValue(NAME);
    // An action without a name shows as empty, never as "null".
    return name == null ? "" : name.toString();
  }
}
