package com.lorvoria.editlive.imageEditor;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;

import app.editor.Consumer;

/**
 * Realigns the toolbar to the current image element, but only if it is already showing, so it is
 * never popped up here.
 */
final class ImageEditor$3 extends Consumer {

  private ImageEditor editor;

  ImageEditor$3(final ImageEditor editor) {
    super();
    this.editor = editor;
  }

  public final void consume(Object value) {
    final InlineToolbar toolbar = (InlineToolbar)value;
    if (toolbar.isVisible()) {
      toolbar.updateBounds(editor.imageManager.getImageElement());
      toolbar.repositionAtCurrentPoint();
    }
  }
}
