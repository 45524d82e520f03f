package com.lorvoria.editlive.ephoxaction.toolbar;

import javax.swing.text.Element;

/** A toolbar shown for one kind of element, e.g. over the selected image or table. */
public interface InlineToolbar {
  /** Places the toolbar beside the element. */
  void updateBounds(Element element);

  /** Places the toolbar again beside the element it was last placed at, e.g. after scrolling. */
  void repositionAtCurrentPoint();

  void hideToolbar();

  void showToolbar();

  boolean isVisible();
}
