package com.lorvoria.editlive.common;

import java.awt.event.MouseEvent;

/** Told when the icon of a custom tag's view is clicked. */
public interface ViewClickListener {
  /**
   * The clicked view is passed in, so one listener can serve every view.
   */
  void mouseClicked(CustomView view, MouseEvent event);
}
