package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An enabled filter that follows numbered events: one event id turns it on and another off, or a
 * single id turns it on or off by the value it carries.
 */
public class GenericEnabledFilter implements EnabledFilter, EventListener {
  private final int enableCommand;
  private final int disableCommand;
  /** For the single-id form, the values that turn it on and off; null for the two-id form. */
  private final String enabledValue;
  /**
   * Must not be null in the single-id form: it is compared whenever the value is not enabledValue.
   */
  private final String disabledValue;
  /**
   * Copy-on-write, so a listener added during a notification does not break the loop.
   */
  private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
  private boolean enabled;

  /**
   * Both values stay null, which is what selects the two-id form in raiseEvent.
   */
  public GenericEnabledFilter(final int enableCommand, final int disableCommand, final boolean enabled) {
    this.enableCommand = enableCommand;
    this.disableCommand = disableCommand;
    this.enabledValue = null;
    this.disabledValue = null;
    this.enabled = enabled;
  }

  /**
   * enabledValue must not be null, or raiseEvent treats this as the two-id form.
   */
  public GenericEnabledFilter(final int command, final String enabledValue, final String disabledValue,
      final boolean enabled) {
    this.enableCommand = command;
    this.disableCommand = command;
    this.enabledValue = enabledValue;
    this.disabledValue = disabledValue;
    this.enabled = enabled;
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    if (enabledValue == null) {
      // When both ids are equal, this check wins, so such an event only ever turns it on.
      if (id == enableCommand) {
        setEnabled(true);
      } else if (id == disableCommand) {
        setEnabled(false);
      }
    } else if (id == enableCommand) {
      // Any value other than the two, or none, leaves the state as it is.
      final String value = event.getExtraString();
      if (enabledValue.equals(value)) {
        setEnabled(true);
      } else if (disabledValue.equals(value)) {
        setEnabled(false);
      }
    }
  }

  /** Stores the state and tells the listeners when it turned. */
  public void setEnabled(final boolean enabled) {
    final boolean old = this.enabled;
    this.enabled = enabled;
    // Listeners hear only real changes; setting the same state again is silent.
    if (old != enabled) {
      final PropertyChangeEvent changed = new PropertyChangeEvent(this, "enabled", Boolean.valueOf(old),
          Boolean.valueOf(enabled));
      for (final PropertyChangeListener listener : listeners) {
        listener.propertyChange(changed);
      }
    }
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    listeners.add(listener);
  }
}
