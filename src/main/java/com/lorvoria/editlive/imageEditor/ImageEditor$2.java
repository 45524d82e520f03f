package com.lorvoria.editlive.imageEditor;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;

import app.editor.Consumer;

/**
 * Hides the inline toolbar, used when event 90 ends editing.
 */
final class ImageEditor$2 extends Consumer {

  public final void consume(Object value) {
    final InlineToolbar toolbar = (InlineToolbar)value;
    toolbar.hideToolbar();
  }
}
