/*
 * Builds a DocumentParser from the pane's context and modifier, makes the pane's new document with
 * it and gives that document the parser. Change tracking is switched on only when the pane already
 * holds source.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Supplier;

final class DocumentParserSupplier extends Supplier {
   private EditorPane editorPane;

   DocumentParserSupplier(EditorPane _editorPane) {
      editorPane = _editorPane;
   }

   @Override
   public final Object get() {
      DocumentParser documentParser = DocumentParser.create(
            editorPane.editorContext,
            editorPane.modifier
      );
      editorPane.document = editorPane.createDocument(documentParser);
      editorPane.document.setParser(documentParser.getParser());
      editorPane.document.setTokenThreshold(100);
      if (!editorPane.isSourceEmpty()) {
         editorPane.enableChangeTracking();
      }
      return documentParser;
   }
}
