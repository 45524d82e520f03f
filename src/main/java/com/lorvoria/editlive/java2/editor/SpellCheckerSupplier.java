/*
 * Supplies an Optional spell checker that the given loader builds from the custom dictionary's
 * words.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.spelling.SpellerLoaderException;

import app.editor.CustomDictionary;
import app.editor.Optional;
import app.editor.Supplier;

final class SpellCheckerSupplier extends Supplier {
   private SpellerLoader loader;

   SpellCheckerSupplier(SpellerLoader _loader) {
      loader = _loader;
   }

   private Optional<SpellChecker> loadChecker() {
      SpellChecker loadedChecker;
      try {
         loadedChecker = loader.load(CustomDictionary.loadWords());
         // A null checker from the loader becomes an empty Optional.
         return Optional.ofNullable(loadedChecker);
      } catch (SpellerLoaderException e) {
         EditorPane.log.error("Failed to load spelling engine", e);
         return Optional.empty();
      }
   }

   @Override
   public final Object get() {
      return loadChecker();
   }
}
