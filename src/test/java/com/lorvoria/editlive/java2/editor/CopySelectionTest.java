/*
 * Copies a selection that starts in plain text and ends inside bold text. It then reads the system
 * clipboard as an HTML string to check exactly what was written.
 */
package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.junit.Test;

/** Copying a selection writes only the selected range, with the inline tags it cuts through closed. */
public class CopySelectionTest {

  @Test
  public void theCopiedHtmlHoldsTheSelectedRangeAndClosesTheBoldItEndsIn() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Plain <b>bold text</b> end</p><p>Next</p></body></html>", null)) {
      final LorvoriaEditorPane pane = editor.bean().getEditorPane();
      editor.onEdt(() -> {
        final String text = pane.getDocument().getText(0, pane.getDocument().getLength());
        // The range runs from "ain" up to, but not including, "text", so it holds "ain bold ".
        pane.select(text.indexOf("ain"), text.indexOf("text"));
        // Broadcasts simple event 32 on the Swing thread; the clipboard is read only after that
        // call returns.
        editor.bean().getEventBroadcaster().broadcastSimpleEvent(32);
        return null;
      });
      final String html = (String) Toolkit.getDefaultToolkit().getSystemClipboard()
          .getData(new DataFlavor("text/html;class=java.lang.String"));
      // The bold tag must be closed after "bold ". Nothing outside the range may appear: not "Pl",
      // not "text" and not the next paragraph.
      assertTrue(html, html.contains(">ain <b>bold </b><") && !html.contains("Pl") && !html.contains("text") && !html.contains("Next"));
    }
  }
}
