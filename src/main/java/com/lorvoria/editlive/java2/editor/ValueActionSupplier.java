/*
 * Makes a fresh ValueAction for the pane's editor context on each call, storing the string form of
 * the value under the "value" key.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Supplier;
import app.editor.ValueAction;

final class ValueActionSupplier extends Supplier {
   private EditorPane editorPane;
   private Object value;

   ValueActionSupplier(EditorPane _editorPane, Object _value) {
      editorPane = _editorPane;
      value = _value;
   }

   @Override
   public final  Object get() {
      // A null value throws NullPointerException here, at call time rather than at construction.
      String value2 = value.toString();
      ValueAction valueAction = new ValueAction(editorPane.editorContext);
      valueAction.putValue("value", value2);
      return valueAction;
   }
}
