package com.lorvoria.editlive.java2.editor.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.editor.Messages;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import javax.swing.JMenuItem;

import org.junit.Test;

/** Tracked removals, switched on and settled through the Track Changes menu. */
public class TrackedChangesTest {
  private static final String CONFIG = "<editorConfig><menubar><menu name=\"lorvoria_trackchangesmenu\">"
      + "<menuItem name=\"trackchanges\"/><menuItem name=\"acceptallchanges\"/><menuItem name=\"rejectallchanges\"/>"
      + "</menu></menubar></editorConfig>";

  @Test
  public void aTrackedRemovalKeepsItsWordUntilAcceptedAndARejectedOneKeepsItForGood() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>One spared and one doomed word.</p></body></html>", CONFIG)) {
      final DocumentModifier modifier = editor.bean().getDocumentModifier();
      click(editor, 1524);
      remove(editor, "spared ");
      assertEquals("<p>One spared and one doomed word.</p>", editor.bean().getBody().trim());
      assertEquals(1, modifier.getOperationManager().getOperations().size());

      click(editor, 2404);
      assertTrue(modifier.getOperationManager().getOperations().isEmpty());
      remove(editor, "doomed ");
      click(editor, 2403);
      assertEquals("<p>One spared and one word.</p>", editor.bean().getBody().trim());
    }
  }

  private static void click(final EditorFixture editor, final int message) throws Exception {
    editor.onEdt(() -> {
      editor.find(Messages.getMessage(message), JMenuItem.class).doClick();
      return null;
    });
  }

  private static void remove(final EditorFixture editor, final String word) throws Exception {
    editor.onEdt(() -> {
      final LorvoriaEditorPane pane = editor.bean().getEditorPane();
      final int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word);
      editor.bean().getDocumentModifier().remove(at, at + word.length());
      return null;
    });
  }
}
