package com.lorvoria.editlive.imageEditor;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import app.editor.Function;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Builds the image inline toolbar and ties its visibility to the image-loaded filter state.
 */
final class ImageEditor$5 implements Function<List<List<LorvoriaAction>>, InlineToolbar> {

  private ImageEditor editor;

  ImageEditor$5(final ImageEditor editor) {
    this.editor = editor;
  }

  public final InlineToolbar apply(List<List<LorvoriaAction>> actions) {
    final InlineToolbar toolbar = editor.getBean().getToolbarFactory().createInlineToolbar(actions, false);
    // Any filter property change re-syncs the toolbar: shown at the image bounds when enabled,
    // hidden otherwise.
    editor.imageFilter.addPropertyChangeListener(new PropertyChangeListener() {
      public final void propertyChange(PropertyChangeEvent e) {
        if (editor.imageFilter.isEnabled()) {
          toolbar.updateBounds(editor.imageManager.getImageElement());
          toolbar.showToolbar();
        }
        else {
          toolbar.hideToolbar();
        }
      }
    });
    return toolbar;
  }
}
