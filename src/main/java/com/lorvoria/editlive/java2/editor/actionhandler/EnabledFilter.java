package com.lorvoria.editlive.java2.editor.actionhandler;

import java.beans.PropertyChangeListener;

/** A rule that enables or disables actions; it tells its listeners (property "enabled") when it turns. */
public interface EnabledFilter {
  boolean isEnabled();

  /**
   * There is no way to remove a listener once it is added.
   */
  void addPropertyChangeListener(PropertyChangeListener listener);
}
