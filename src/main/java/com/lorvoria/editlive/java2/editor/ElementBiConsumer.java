/*
 * Wraps an element and a string in an ElementTask and runs it. It runs at once when the pane's
 * modifier is already tracking, and otherwise goes through OperationRunner with the text pane,
 * operations and modifier.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.BiConsumer;
import app.editor.OperationRunner;
import app.editor.SideEffect;

import javax.swing.text.Element;

final class ElementBiConsumer extends BiConsumer {
   final EditorPane editorPane;

   ElementBiConsumer(EditorPane _editorPane) {
      editorPane = _editorPane;
   }

   @Override
   public final void consume(Object elem, Object next) {
      // The casts are unchecked, so a first argument that is not an Element, or a second that is
      // not a String, throws before anything runs.
      SideEffect task = new ElementTask(
         this,
         (Element)elem,
         (String)next
      );
      if (editorPane.modifier.isTracking()) {
         task.runEffect();
      } else {
         OperationRunner.run(
               editorPane.textPane,
               editorPane.operations,
               editorPane.modifier,
               task
         );
      }
   }
}
