/*
 * Installs the given SpellCheckService on the text pane, links it to the modifier's tracking state
 * and builds the pane's key handler from it, the spelling provider and the spelling settings.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Consumer;
import app.editor.EventFilter;
import app.editor.SpellCheckService;

final class SpellCheckSetupConsumer extends Consumer {
   private EditorPane editorPane;

   SpellCheckSetupConsumer(EditorPane _editorPane) {
      editorPane = _editorPane;
   }

   @Override
   public final void consume(Object next) {
      SpellCheckService checkService = (SpellCheckService)next;
      checkService.install(editorPane.textPane);
      editorPane.modifier.setTrackingState(checkService);
      editorPane.keyHandler = new EventFilter(
         editorPane.textPane,
         checkService,
         editorPane.editorContext.spellingProvider,
         editorPane.settings.getSpellingSettings()
      );

      // The key handler is always built but attached only while spell checking is enabled. Tab
      // navigation is created either way.
      if (editorPane.settings.isSpellCheckEnabled()) {
         editorPane.attachKeyHandler();
      }
      editorPane.createTabNavigation();
   }
}
