/*
 * Replaces the pane's document with a new one from its editor kit and reads the source into it.
 * When direction applies, a dir attribute is first added to the body tag.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Names;
import app.editor.SideEffect;
import app.editor.Strings;

final class SourceInsertTask extends SideEffect {
   private String source;
   private EditorPane editorPane;
   
   SourceInsertTask(EditorPane editorPane, String source) {
      this.editorPane = editorPane;
      this.source = source;
   }

   @Override
   public final void runEffect() {
      editorPane.document = editorPane.createDocument(
            editorPane.editorKit
      );
      editorPane.readSource(
            editorPane.document,
            addDir(source)
      );
   }

   private String addDir(String ss) {
      String dirStr = editorPane.editorContext.getDirection();
 
      // The source is changed only when the mode allows direction, a direction is set and
      // Names.matches finds a body.
      if (editorPane.editorMode.shouldDirect() && dirStr != null && Names.matches("body", ss)) {
              int bodyEnd, bodyStart;
              // The search runs on a lower-cased copy of the same length, so the indexes fit the
              // original and its case is kept. For example, "<BODY class=x>" with "RTL" gives
              // "<BODY class=x dir='rtl'>".
              String lcSS = ss.toLowerCase();
              bodyStart = Strings.indexOf("<body", lcSS);
              bodyEnd = lcSS.indexOf('>',bodyStart);
              ss = ss.substring(0,bodyEnd)+" dir='"+ dirStr.toLowerCase() + '\'' + ss.substring(bodyEnd);
      }
      return ss;
   }
}
