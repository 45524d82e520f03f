/*
 * Starts an editor from a page and an inline config, walks the pane's view tree down to the leaf
 * at a chosen offset, and checks what kind of view renders it. The first test also types into the
 * custom tag and reads the body back. The second marks an element through the context's custom tag
 * map, changes one of its attributes through the document modifier, and checks that no image gets
 * loaded.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.junit.Test;

/** A custom tag the config declares with an icon: shown framed by its icon, written back as it came. */
public class CustomTagsTest {
  @Test
  public void aConfiguredCustomTagShowsItsIconAroundItsTextAndComesBackInTheHtml() throws Exception {
    final File icon = File.createTempFile("note", ".png");
    icon.deleteOnExit();
    // A real 16 by 16 PNG, so the icon's width can be measured on screen.
    ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", icon);
    final String config = "<editorConfig><customTags><customTag name=\"x-note\" icon=\"" + icon.toURI() + "\"/>"
        + "</customTags></editorConfig>";
    // Try-with-resources closes the editor even when an assertion fails.
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Buy <x-note>oat milk</x-note> today.</p></body></html>", config)) {
      final JTextPane pane = editor.bean().getEditorPane();
      final View view = editor.onEdt(() -> {
        final Document document = pane.getDocument();
        final int start = document.getText(0, document.getLength()).indexOf("oat milk");
        View leaf = pane.getUI().getRootView(pane);
        while (leaf.getViewCount() > 0) {
          // At each level this picks the child view that covers the offset, until a view with no
          // children is reached: the leaf that renders the start of "oat milk".
          leaf = leaf.getView(leaf.getViewIndex(start, Position.Bias.Forward));
        }
        // The leading icon sits between the space before the tag and its text.
        assertTrue(x(pane, start) - x(pane, start - 1) >= 16);
        return leaf;
      });
      assertTrue(view.getClass().getName(), view instanceof InlineIconView);

      editor.onEdt(() -> {
        // The caret goes before "milk", so the typed text lands inside the tag.
        pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("milk"));
        for (final char c : "fresh ".toCharArray()) {
          // Each character is a separate KEY_TYPED event, as a keyboard would send them.
          pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        }
        return null;
      });
      // The tag is written back with its name, and the typed text is inside it.
      assertEquals("<p>Buy <x-note>oat fresh milk</x-note> today.</p>", editor.bean().getBody().trim());
    }
  }

  /** The equation whose source the custom tags hold stays unrendered in an editor without the licence, after a change too. */
  @Test
  public void anEquationStaysUnrenderedWithoutTheLicenceAfterAnAttributeChange() throws Exception {
    // No config is given, so this editor has no licence for rendering equations.
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Sum <math id=\"m1\"></math> here.</p></body></html>", null)) {
      editor.bean().getContext().getCustomTags().put("m1", "math/");
      final JTextPane pane = editor.bean().getEditorPane();
      final View view = editor.onEdt(() -> {
        View leaf = pane.getUI().getRootView(pane);
        while (leaf.getViewCount() > 0) {
          // The offset just after "Sum " is where the empty math element starts, so the walk ends
          // at its leaf.
          leaf = leaf.getView(leaf.getViewIndex(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("Sum ") + 4, Position.Bias.Forward));
        }
        final SimpleAttributeSet title = new SimpleAttributeSet();
        title.addAttribute(HTML.Attribute.TITLE, "sum");
        // This attribute change is what must not lead to the equation being rendered.
        editor.bean().getDocumentModifier().setElementAttributes(leaf.getElement(), title, java.util.Collections.emptySet());
        return leaf;
      });
      // The cast requires the leaf to be a MathmlImageView; a null loadedImage means no image was
      // produced.
      assertNull(editor.onEdt(() -> ((MathmlImageView) view).loadedImage));
    }
  }

  private static int x(final JTextPane pane, final int offset) throws Exception {
    // modelToView gives the rectangle at the offset, and its x is the horizontal position used to
    // measure the icon's width.
    final Rectangle at = pane.modelToView(offset);
    return at.x;
  }

}
