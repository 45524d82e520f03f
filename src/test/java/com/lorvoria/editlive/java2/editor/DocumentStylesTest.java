/*
 * Checks that the rules in a document's own style element colour the Design view and survive a
 * round trip through getDocument. It also checks that @import lines are written ahead of the
 * rules, and that a rule added to a default sheet sets the foreground. The view checks search the
 * pane's root view tree for the text view that starts with a given word.
 */
package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Color;

import javax.swing.text.LabelView;
import javax.swing.text.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** The rules of the document's own style element are drawn in the Design view and written back. */
public class DocumentStylesTest {
  /**
   * Each test is stopped and failed after sixty seconds.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  @Test
  public void theStyleElementColoursTheDesignViewAndIsWrittenBack() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><head><style>p.note { color: red; } h1 { color: green }</style>"
        + "</head><body><h1>Head</h1><p class=\"note\">Note</p></body></html>", null)) {
      final LorvoriaEditorPane pane = editor.bean().getEditorPane();
      assertEquals(Color.RED, editor.onEdt(() -> foreground(pane.getUI().getRootView(pane), "Note")));
      // CSS green is 0, 128, 0, not Color.GREEN, which is 0, 255, 0.
      assertEquals(new Color(0, 128, 0), editor.onEdt(() -> foreground(pane.getUI().getRootView(pane), "Head")));
      final String html = editor.bean().getDocument();
      assertTrue(html, html.contains("<style type=\"text/css\">") && html.contains("p.note {") && html.contains("color: green"));
    }
  }

  @Test
  public void importsAreWrittenBackAheadOfTheRules() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><head><style>@import url('site.css'); p.note { color: red; }</style>"
        + "</head><body><p class=\"note\">Note</p></body></html>", null)) {
      final String html = editor.bean().getDocument();
      // an @import after a rule is ignored by the browser
      assertTrue(html, html.contains("@import url('site.css');") && html.indexOf("@import") < html.indexOf("p.note {"));
    }
  }

  @Test
  public void aRuleAddedOverAPlainBaseSheetTakesEffect() {
    final EditorStyleSheet sheet = EditorStyleSheet.createDefault(false);
    sheet.addStyleRule("p", "color: red");
    assertEquals(Color.RED, sheet.getForeground(sheet.getRule("p")));
  }

  /** The foreground of the text view that starts with the text, null if none does. */
  private static Color foreground(final View view, final String text) throws Exception {
    // The search is depth-first: a LabelView whose text begins with the wanted text is returned
    // before its siblings are searched, so the first match in view order wins.
    if (view instanceof LabelView && view.getDocument().getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset()).startsWith(text)) {
      return ((LabelView) view).getForeground();
    }
    for (int i = 0; i < view.getViewCount(); i++) {
      final Color found = foreground(view.getView(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
