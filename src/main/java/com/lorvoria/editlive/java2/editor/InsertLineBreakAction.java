/*
 * Text action that inserts a newline at the selection of an app.editor.EditorPane while keeping
 * the input attributes that were in force before the insert.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.AttributeSetFactory;

import java.awt.event.ActionEvent;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.TextAction;

public final class InsertLineBreakAction extends TextAction {
   public InsertLineBreakAction(String insertBreak) { super(insertBreak); }
   
   @Override
   public final void actionPerformed(ActionEvent e) {
      // A component that is not an app.editor.EditorPane makes this cast throw ClassCastException.
      app.editor.EditorPane target = (app.editor.EditorPane)getTextComponent(e);
      if (target != null) {
         if (target.isEditable() && target.isEnabled()) {
            // The copy is taken first because replaceSelection can change the pane's input
            // attributes.
            MutableAttributeSet oldAttrs = AttributeSetFactory.copyOf(target.getInputAttributes());
            target.replaceSelection("\n");
            MutableAttributeSet desiredAttrs = target.getInputAttributes();
            // attr and desiredAttrs are one set, so removing desiredAttrs from it empties it, and
            // adding the copy then restores the earlier attributes.
            MutableAttributeSet attr = desiredAttrs;
            attr.removeAttributes(desiredAttrs);
            attr.addAttributes(oldAttrs);
         }
      }
   }
}
