/*
 * Creates the app.editor.EditorPane from the given caret and modifier, together with the outer
 * pane's editor kit, event broadcaster and state listener. The factory it passes in wraps each
 * base TextUI in a GuardedTextUI that carries the pane's progress reporter and the stored task.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.CaretExtended;
import app.editor.Function;
import app.editor.GuardedTextUI;
import app.editor.SideEffect;
import app.editor.Supplier;

import javax.swing.plaf.TextUI;

final class PaneFactorySupplier extends Supplier {
   final SideEffect task;
   private CaretExtended caret;
   private EditorModifier modifier;
   final EditorPane editorPane;

   PaneFactorySupplier(
         EditorPane _editorPane,
         SideEffect _task,
         CaretExtended _caret,
         EditorModifier _modifier
   ) {
      editorPane = _editorPane;
      task = _task;
      caret = _caret;
      modifier = _modifier;
   }

   @Override
   public final Object get() {
      // Each get call makes a new factory. getProgressReporter is read when the factory is
      // applied, not when this supplier was built.
      Function<TextUI, TextUI> textUIFactory = new Function<TextUI, TextUI>() {
         @Override
         public final TextUI apply(TextUI next) {
            TextUI textUI = (TextUI) next;
            return new GuardedTextUI(
               textUI,
               editorPane.getProgressReporter(),
               task
            );
         }
      };

      return app.editor.EditorPane.create(
            caret,
            modifier,
            editorPane.editorKit,
            editorPane.eventBroadcaster,
            textUIFactory,
            editorPane.stateListener
      );
   }
}
