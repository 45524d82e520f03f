/*
 * Takes an Integer top inset and applies it as the source pane's margin, with zero left, bottom
 * and right. It then tells the text pane's body view that its height preference changed.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Consumer;

import java.awt.Insets;

final class MarginConsumer extends Consumer {
   private EditorPane editorPane;

   MarginConsumer(EditorPane _editorPane) {
      editorPane = _editorPane;
   }

   @Override
   public final void consume(Object next) {
      Integer top = (Integer)next;
      Insets margin = new Insets(top, 0, 0, 0);
      editorPane.sourcePane.setMargin(margin);
      editorPane.textPane.getBodyView().preferenceChanged(null, false, true);
   }
}
