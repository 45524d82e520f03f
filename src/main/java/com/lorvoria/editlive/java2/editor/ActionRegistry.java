package com.lorvoria.editlive.java2.editor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;

/** The editor's text actions by name, for key bindings to look up. */
public final class ActionRegistry {
  /**
   * ConcurrentHashMap: no outside lock is needed, names are case-sensitive, and a null name or
   * action throws.
   */
  private final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();

  /** A later action under the same name replaces the earlier one. */
  public void register(final String name, final Action action) {
    actions.put(name, action);
  }

  /** The action of that name, or null when none is registered. */
  public Action lookup(final String name) {
    return actions.get(name);
  }
}
