/*
 * Checks that with floating toolbars, the first content in the source view and in the design view
 * sits at or below the toolbar's bottom edge. The default config resource is read and its toolbars
 * tag rewritten to display floating before the editor starts with it. The inset from the context's
 * insetProvider is taken as the toolbar's bottom. Each view is then checked after its event is
 * broadcast.
 */
package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.common.EditorContext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** A floating toolbar lies over the editor: both views start their content below it. */
public class FloatingToolbarTest {
  @Rule public Timeout timeout = Timeout.seconds(60);

  private static final String PAGE = "<html><head><title>T</title></head><body><p>First line.</p></body></html>";

  @Test
  public void designAndCodeViewsStartBelowTheFloatingToolbar() throws Exception {
    final String config;
    try (InputStream in = FloatingToolbarTest.class.getResourceAsStream("/com/lorvoria/editlive/default_config.xml")) {
      config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("<toolbars>", "<toolbars display=\"floating\">");
    }
    try (EditorFixture editor = EditorFixture.start(PAGE, config)) {
      final EditorContext context = editor.bean().getContext();
      final EditorPane pane = editor.bean().getEditorPanel().getEditorPane();
      // The toolbar reports its bounds once it is laid out over the editor.
      int inset = 0;
      // Polls up to 100 times with a 50 ms sleep after each read, about 5 seconds in all, and
      // stops at the first nonzero inset; zero means no bounds yet.
      for (int i = 0; i < 100 && inset == 0; i++) {
        inset = editor.onEdt(() -> context.insetProvider.get()).intValue();
        Thread.sleep(50);
      }
      assertTrue("the floating toolbar reported no bounds", inset > 0);
      final int toolbarBottom = inset;

      editor.onEdt(() -> {
        editor.bean().getEventBroadcaster().broadcastSimpleEvent(30);
        return null;
      });
      // An empty round trip to the Swing thread, so work the broadcast queued there runs before
      // the view is measured.
      editor.onEdt(() -> null);
      // The source pane's top margin must equal the inset exactly, and its character at offset 0
      // must not be drawn above it.
      assertEquals(toolbarBottom, editor.onEdt(() -> pane.sourcePane.getMargin().top).intValue());
      assertTrue(editor.onEdt(() -> pane.sourcePane.modelToView(0).y).intValue() >= toolbarBottom);

      editor.onEdt(() -> {
        editor.bean().getEventBroadcaster().broadcastSimpleEvent(29);
        return null;
      });
      editor.onEdt(() -> null);
      final int firstLine = editor.onEdt(() -> {
        // Looks up the paragraph's word instead of using offset 0, and measures the y of that
        // character in the design view.
        final int first = pane.getTextPane().getText(0, pane.getDocument().getLength()).indexOf("First");
        return pane.getTextPane().modelToView(first).y;
      }).intValue();
      assertTrue(firstLine >= toolbarBottom);
    }
  }
}
