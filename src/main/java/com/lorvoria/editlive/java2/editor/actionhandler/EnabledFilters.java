/*
 * Combines enabled filters into one that caches its result and recomputes it when a part reports a
 * change. The constructor copies the parts, registers itself as a listener on each, and computes
 * the first value. After that, isEnabled returns the cached value. propertyChange recomputes the
 * value and tells its own listeners with an "enabled" event only when the value flips.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Filters made of other filters; each follows its parts and tells its listeners when it turns. */
public final class EnabledFilters {
  private EnabledFilters() {
  }

  /** Enabled while at least one of the filters is. */
  public static EnabledFilter anyOf(final Collection<? extends EnabledFilter> filters) {
    return new Combined(filters, Rule.ANY);
  }

  /** Enabled while every one of the filters is. */
  public static EnabledFilter allOf(final EnabledFilter... filters) {
    return new Combined(Arrays.asList(filters), Rule.ALL);
  }

  /** Enabled while the filter is not. */
  public static EnabledFilter not(final EnabledFilter filter) {
    return new Combined(Arrays.asList(filter), Rule.NOT);
  }

  private enum Rule {
    ANY, ALL, NOT
  }

  private static final class Combined implements EnabledFilter, PropertyChangeListener {
    private final List<EnabledFilter> parts;
    private final Rule rule;
    private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
    private boolean enabled;

    Combined(final Collection<? extends EnabledFilter> parts, final Rule rule) {
      // The collection is copied, so later changes to the caller's collection leave the parts as
      // they are.
      this.parts = new ArrayList<EnabledFilter>(parts);
      this.rule = rule;
      for (final EnabledFilter part : this.parts) {
        part.addPropertyChangeListener(this);
      }
      enabled = compute();
    }

    private boolean compute() {
      switch (rule) {
        case NOT:
          // NOT looks at the first part only, and not always passes exactly one.
          return !parts.get(0).isEnabled();
        case ANY:
          for (final EnabledFilter part : parts) {
            if (part.isEnabled()) {
              return true;
            }
          }
          return false;
        // The default branch is ALL, which is true with no parts, while ANY with no parts is
        // false.
        default:
          for (final EnabledFilter part : parts) {
            if (!part.isEnabled()) {
              return false;
            }
          }
          return true;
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

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
      final boolean old = enabled;
      enabled = compute();
      // Any event from a part forces a recompute, whatever property it names, but only a real flip
      // is passed on. For example, ANY over two enabled parts stays true when one turns off, so
      // nothing is fired.
      if (old != enabled) {
        final PropertyChangeEvent changed = new PropertyChangeEvent(this, "enabled", Boolean.valueOf(old),
            Boolean.valueOf(enabled));
        for (final PropertyChangeListener listener : listeners) {
          listener.propertyChange(changed);
        }
      }
    }
  }
}
