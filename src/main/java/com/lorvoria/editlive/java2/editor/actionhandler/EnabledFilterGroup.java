package com.lorvoria.editlive.java2.editor.actionhandler;

import java.util.List;

/**
 * Several filters put on an action as one: the group passes while any of them does (filters added
 * to an action one by one must all pass).
 */
public final class EnabledFilterGroup {
  private EnabledFilterGroup() {
  }

  /**
   * An empty list gives a group that is never enabled, because any-of needs at least one passing
   * filter.
   */
  public static EnabledFilter of(final List<EnabledFilter> filters) {
    return EnabledFilters.anyOf(filters);
  }
}
