/*
 * Tests drive a live editor window through its menus, dialogs, mouse and keys to check how images
 * are inserted, edited, uploaded, shown and rotated. Each test makes its own PNG files with png
 * and starts a fresh EditorFixture, often with a default config that has extra settings spliced in
 * before its closing tag. DialogUser waits for dialogs, fills them and presses their buttons. Any
 * read of the editor's state goes through onEdt. The private helpers find an image element by its
 * place in the document, open Image Properties on it, and measure the view drawn for it by walking
 * the pane's view tree.
 */
package app.editor;

import static app.editor.DialogUser.await;
import static app.editor.DialogUser.choose;
import static app.editor.DialogUser.closed;
import static app.editor.DialogUser.fill;
import static app.editor.DialogUser.first;
import static app.editor.DialogUser.later;
import static app.editor.DialogUser.press;
import static app.editor.DialogUser.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.EditorFixture;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Images inserted, their properties, the upload of local images, how they show, and the image editor plug-in behind its licence gate. */
public class ImagesTest {
  /**
   * Base address of the local upload server: loopback, with the port taken from HttpLayerTest.env
   * for UPLOAD_PORT, falling back to the given default.
   */
  private static final String UPLOAD = "http://127.0.0.1:" + HttpLayerTest.env("UPLOAD_PORT", "47181");

  /**
   * Fails any single test that runs past 60 seconds, so a dialog that never opens or closes cannot
   * hang the run.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  @Test
  public void anImageFromATypedAddressIsInsertedWithItsAltTextAndShowsAtItsSize() throws Exception {
    final File image = png(80, 48);
    try (EditorFixture editor = EditorFixture.start("<html><body><p>text</p></body></html>", null)) {
      final JMenuItem item = editor.find("Insert Image...", JMenuItem.class);
      later(item::doClick);
      final JDialog dialog = await("Insert Image");
      final JTextField address = first(dialog, JTextField.class, f -> f.isShowing());
      // The alt text holds quotes and an ampersand so the assertion below can check that both are
      // escaped in the written HTML.
      fill(dialog, image.toURI().toString(), "Say \"hi\" & more");
      editor.onEdt(() -> {
        // A lone KEY_PRESSED for A, as if typed into the address field; the expected src below is
        // the bare file URI, so this press adds no character to the address.
        address.dispatchEvent(new KeyEvent(address, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
        return null;
      });
      press(dialog, "OK");
      closed();
      // The image lands before "text" inside the same paragraph, and its alt has &quot; and &amp;
      // in place of the raw characters.
      assertTrue(html(editor), html(editor).contains("<p><img src=\"" + image.toURI() + "\" alt=\"Say &quot;hi&quot; &amp; more\">text</p>"));
      // Without width or height attributes, the view takes the file's own 80 by 48 pixels.
      assertEquals(new Dimension(80, 48), shownSize(editor, image(editor, 0)));
    }
  }

  @Test
  public void okOnTheLocalFileCardWithNoFileChosenClosesTheDialogAndInsertsNothing() throws Exception {
    // Splices a one-entry image list (named Dot) into the default config, so the dialog's table
    // has a row that can be selected.
    final String config = ELJBean.getDefaultConfig().replace("</editorConfig>", "<mediaSettings><images><imageList><image name=\"Dot\" src=\""
        + png(8, 8).toURI() + "\"/></imageList></images></mediaSettings></editorConfig>");
    try (EditorFixture editor = EditorFixture.start("<html><body><p>text</p></body></html>", config)) {
      later(editor.find("Insert Image...", JMenuItem.class)::doClick);
      final JDialog dialog = await("Insert Image");
      final JTable table = first(dialog, JTable.class, t -> true);
      editor.onEdt(() -> {
        // Row 0 is chosen on the list card first, so the test shows that OK on the Local File card
        // ignores that choice when no file is picked.
        table.setRowSelectionInterval(0, 0);
        return null;
      });
      press(dialog, "Local File");
      press(dialog, "OK");
      closed();
      assertFalse(html(editor), html(editor).contains("<img"));
    }
  }

  @Test
  public void aLocalFileIsInsertedThroughTheFileChooser() throws Exception {
    final File image = png(60, 36);
    try (EditorFixture editor = EditorFixture.start("<html><body><p>text</p></body></html>", null)) {
      later(editor.find("Local File...", JMenuItem.class)::doClick);
      // choose picks the 60 by 36 PNG in the dialog that the Local File item opens.
      choose(await(""), image);
      closed();
      assertTrue(html(editor), html(editor).contains("<p><img src=\"" + image.toURI() + "\">text</p>"));
      assertEquals(new Dimension(60, 36), shownSize(editor, image(editor, 0)));
    }
  }

  @Test
  public void imagePropertiesSetAltAndSizeInOneUndoStepAndTellOfTheResize() throws Exception {
    final File image = png(60, 36);
    final AtomicInteger resized = new AtomicInteger();
    try (EditorFixture editor = EditorFixture.start(EditorFixture.parameters(
        "<html><body><p><img src=\"" + image.toURI() + "\">text</p></body></html>", null),
        event -> resized.addAndGet(event.getActionCommand() == 345 ? 1 : 0))) {
      final JDialog dialog = openProperties(editor, image(editor, 0));
      // Index 1 is the width field (see textFieldAfter).
      final JTextField width = textFieldAfter(dialog, 1);
      // the fields show the image's own size once it is read; with it, the height keeps the ratio
      DialogUser.until(() -> "60".equals(width.getText()));
      press(dialog, "Custom size");
      // Fills alt and width. With the ratio kept, a width of 30 on the 60 by 36 image gives a
      // height of 36 × 30 / 60 = 18.
      fill(dialog, null, "green box", "30");
      final JTextField height = textFieldAfter(dialog, 2);
      assertEquals("18", editor.onEdt(height::getText));
      press(dialog, "OK");
      closed();
      final String html = html(editor);
      // The lookaheads accept alt, width and height in any order within the one img tag.
      assertTrue(html, html.matches("(?s).*<img (?=[^>]*alt=\"green box\")(?=[^>]*width=\"30\")(?=[^>]*height=\"18\")[^>]*>text.*"));
      assertEquals(1, resized.get());
      assertEquals(new Dimension(30, 18), shownSize(editor, image(editor, 0)));
      editor.onEdt(() -> {
        // Broadcasts simple event 3 on the EDT. The assertion below expects the bare img back,
        // with no alt and no size, so alt and size must revert together.
        editor.bean().getEventBroadcaster().broadcastSimpleEvent(3);
        return null;
      });
      assertTrue(html(editor), html(editor).contains("<p><img src=\"" + image.toURI() + "\">text</p>"));
    }
  }

  @Test
  public void aNewAddressInImagePropertiesTakesTheNewImagesSizeNotTheOld() throws Exception {
    // Two images of different sizes, so the test can tell whether the width and height come from
    // the new address or from the old attributes.
    final File small = png(8, 8);
    final File wide = png(120, 20);
    try (EditorFixture editor = EditorFixture.start("<html><body><p><img src=\"" + small.toURI()
        + "\" width=\"8\" height=\"8\">text</p></body></html>", null)) {
      final JDialog dialog = openProperties(editor, image(editor, 0));
      final JTextField address = first(dialog, JTextField.class, f -> f.isShowing());
      editor.onEdt(() -> {
        address.requestFocusInWindow();
        return null;
      });
      // Focus must really be on the address field before it is filled; otherwise the transferFocus
      // below would not move focus away from it.
      DialogUser.until(address::isFocusOwner);
      fill(dialog, wide.toURI().toString());
      editor.onEdt(() -> {
        // Moving focus off the address is what the test relies on to make the dialog read the new
        // image's size.
        address.transferFocus();
        return null;
      });
      final JTextField width = textFieldAfter(dialog, 1);
      // 120 rather than the 8 written in the old width attribute; waited for, since the size
      // appears only once the new file has been read.
      DialogUser.until(() -> "120".equals(width.getText()));
      final JTextField height = textFieldAfter(dialog, 2);
      assertEquals("20", editor.onEdt(height::getText));
      press(dialog, "OK");
      closed();
      assertTrue(html(editor), html(editor).matches("(?s).*<img (?=[^>]*width=\"120\")(?=[^>]*height=\"20\")[^>]*>text.*"));
      assertEquals(new Dimension(120, 20), shownSize(editor, image(editor, 0)));
    }
  }

  @Test
  public void thePathBarShowsTheNewAddressOfAnImageAfterImageProperties() throws Exception {
    // createTempFile gives each call a distinct name, so other differs from the image's current
    // address.
    final String other = png(8, 8).toURI().toString();
    try (EditorFixture editor = EditorFixture.start("<html><body><p><img src=\"" + png(8, 8).toURI() + "\">text</p></body></html>", null)) {
      final JDialog dialog = openProperties(editor, image(editor, 0));
      final JTextField address = first(dialog, JTextField.class, f -> f.isShowing());
      editor.onEdt(() -> {
        // Sets the text directly, with no key or focus events, so the path bar must still pick up
        // the new address after OK.
        address.setText(other);
        return null;
      });
      press(dialog, "OK");
      closed();
      // Looks up the ElementPathBar from the editor pane's window, not from the dialog, which is
      // closed by now.
      final ElementPathBar bar = first(SwingUtilities.getWindowAncestor(editor.bean().getEditorPane()), ElementPathBar.class, b -> true);
      // the last crumb is the image, labelled by its address
      DialogUser.until(() -> other.equals(((AbstractButton) bar.getComponent(bar.getComponentCount() - 1)).getText()));
    }
  }

  @Test
  public void aClickOnAnImageOrShiftRightOverItSelectsItForImageProperties() throws Exception {
    final File image = png(40, 40);
    try (EditorFixture editor = EditorFixture.start("<html><body><p>a<img src=\"" + image.toURI() + "\">b</p></body></html>", null)) {
      final Element element = image(editor, 0);
      final JMenuItem item = editor.find("Image Properties...", JMenuItem.class);
      assertEquals(new Dimension(40, 40), shownSize(editor, element));
      editor.onEdt(() -> {
        final JTextPane pane = editor.bean().getEditorPane();
        // The image's on-screen box, taken from its start offset.
        final Rectangle at = pane.modelToView2D(element.getStartOffset()).getBounds();
        for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
          // Press, release and click at 20 pixels right and 10 above the bottom of the line box,
          // so the point falls inside the 40 by 40 image.
          pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), 0, at.x + 20, at.y + at.height - 10, 1, false, MouseEvent.BUTTON1));
        }
        return null;
      });
      // A click on the image selects exactly its element span, from start to end offset.
      assertEquals(element.getStartOffset() + "-" + element.getEndOffset(),
          editor.onEdt(() -> editor.bean().getEditorPane().getSelectionStart() + "-" + editor.bean().getEditorPane().getSelectionEnd()));
      DialogUser.until(item::isEnabled);
      editor.onEdt(() -> {
        // A bare caret with no selection must disable Image Properties.
        editor.bean().getEditorPane().setCaretPosition(element.getStartOffset());
        return null;
      });
      DialogUser.until(() -> !item.isEnabled());
      editor.onEdt(() -> {
        final JTextPane pane = editor.bean().getEditorPane();
        // Runs whatever action the pane binds to Shift+Right, found through its input and action
        // maps, without sending a key event.
        final Object name = pane.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK));
        pane.getActionMap().get(name).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
        return null;
      });
      // Shift+Right from the image's start extends the selection across the image, so the caret
      // ends at its end offset and the item is enabled again.
      assertEquals(element.getEndOffset(), (int) editor.onEdt(() -> editor.bean().getEditorPane().getCaretPosition()));
      DialogUser.until(item::isEnabled);
    }
  }

  /** As the page does when it takes the document: local images go to the upload address and are relinked. */
  @Test
  public void takingTheDocumentUploadsItsLocalImagesAndRelinksThem() throws Exception {
    // Skips, rather than fails, when the upload server at UPLOAD does not answer.
    Assume.assumeTrue("servers/start.sh has not run", HttpLayerTest.answers(UPLOAD));
    final File image = png(60, 36);
    final String config = uploadingTo(UPLOAD + "/upload");
    try (EditorFixture editor = EditorFixture.start("<html><body><p><img src=\"" + image.toURI()
        + "\" width=\"30\" height=\"18\">text</p></body></html>", config)) {
      // getDocument is the call that uploads. The expected src is the server's uploads path plus
      // the temp file's own name.
      final String html = editor.onEdt(() -> editor.bean().getDocument());
      final String stored = UPLOAD + "/uploads/" + image.getName();
      // Only src changes; the width attribute of 30 stays as it was.
      assertTrue(html, html.matches("(?s).*<img (?=[^>]*src=\"" + stored + "\")(?=[^>]*width=\"30\")[^>]*>text.*"));
      // A second getDocument gives the same HTML, so the relinked image is not uploaded again
      // under another address.
      assertEquals(html, editor.onEdt(() -> editor.bean().getDocument()));
      // The uploaded copy keeps the file's full 60 pixel width; only the attributes scale it down.
      assertEquals(60, new ImageIcon(new URL(stored)).getIconWidth());
      assertEquals(new Dimension(30, 18), shownSize(editor, image(editor, 0)));
    }
  }

  /** An upload that fails (a wrong upload address) is told of, and the image keeps its local address. */
  @Test
  public void aLocalImageWhoseUploadFailsIsToldOfAndKeepsItsAddress() throws Exception {
    Assume.assumeTrue("servers/start.sh has not run", HttpLayerTest.answers(UPLOAD));
    final File image = png(60, 36);
    final String config = uploadingTo(UPLOAD + "/wrong");
    try (EditorFixture editor = EditorFixture.start("<html><body><p><img src=\"" + image.toURI() + "\">text</p></body></html>", config)) {
      // A one-slot array, because the lambda run by later cannot assign a local variable.
      final String[] html = new String[1];
      // getDocument runs through later, since it does not return until the Error dialog it raises
      // is answered.
      later(() -> html[0] = editor.bean().getDocument());
      final JDialog dialog = await("Error");
      assertEquals("The image could not be uploaded.", question(dialog));
      press(dialog, "OK");
      closed();
      // After the failure, src is still the local file URI.
      assertTrue(html[0], html[0].contains("<img src=\"" + image.toURI() + "\">text"));
    }
  }

  /** The default config with the given upload address. */
  private static String uploadingTo(final String address) throws Exception {
    // Adds an httpUpload setting with the given address under mediaSettings at the end of the
    // default config.
    return ELJBean.getDefaultConfig().replace("</editorConfig>", "<mediaSettings><httpUpload href=\"" + address + "\"/></mediaSettings></editorConfig>");
  }

  /** The licence gate refuses the editing actions; its pre-processor is added before the gate, and its rotate works as its code calls it. */
  @Test
  public void theImageEditorPluginStaysBehindItsGateAndItsRotateTurnsTheSelectedImage() throws Exception {
    final File image = png(60, 36);
    // Puts the imageEditor plugin at the head of the config's plugin list.
    final String config = ELJBean.getDefaultConfig().replace("<plugins>", "<plugins><plugin name=\"imageEditor\"/>");
    try (EditorFixture editor = EditorFixture.start("<html><body><p><img src=\"" + image.toURI()
        + "\" width=\"30\" height=\"18\">text</p></body></html>", config)) {
      final ELJBean bean = editor.bean();
      // The editor has no enterprise licence here, so the plugin's rotateCW action must be
      // missing.
      assertFalse(bean.isLicensedForEnterpriseEdition(false));
      assertNull(bean.getActionController().getAction("rotateCW"));
      // Even without the licence, an ImagePreProcessor is in the context's pre-processors.
      assertTrue(editor.onEdt(() -> bean.getContext().getPreProcessors().stream().anyMatch(p -> p instanceof ImagePreProcessor)));
      final Element element = image(editor, 0);
      editor.onEdt(() -> {
        // Selects the image from end back to start, as openProperties does, so the resampler has a
        // selected image to work on.
        bean.getEditorPane().setCaretPosition(element.getEndOffset());
        bean.getEditorPane().moveCaretPosition(element.getStartOffset());
        // Calls the resampler directly with RotateTransform.of(0), skipping the gated action.
        new ImageResampler(bean.getEditorPane(), bean.getDocumentModifier(), bean.getDocumentManager(), bean.getImageManager(),
            bean.getCacheManager()).transformImages(RotateTransform.of(0));
        return null;
      });
      final Element turnedImage = image(editor, 0);
      final String src = String.valueOf(editor.onEdt(() -> turnedImage.getAttributes().getAttribute(HTML.Attribute.SRC)));
      // The turned image must be a new file at a new address, and the width and height attributes
      // must be gone.
      assertFalse(html(editor), src.equals(image.toURI().toString()) || html(editor).contains("width="));
      final BufferedImage turned = ImageIO.read(new URL(src));
      // 18 by 30 is the 30 by 18 shown size turned on its side, not the file's 60 by 36.
      assertEquals(new Dimension(18, 30), new Dimension(turned.getWidth(), turned.getHeight()));
      assertEquals(new Dimension(18, 30), shownSize(editor, image(editor, 0)));
    }
  }

  private static JDialog openProperties(final EditorFixture editor, final Element image) throws Exception {
    // as Shift+Left from just after the image does
    editor.onEdt(() -> {
      // Caret at the image's end, then moved to its start, so the selection spans exactly the
      // image element.
      editor.bean().getEditorPane().setCaretPosition(image.getEndOffset());
      editor.bean().getEditorPane().moveCaretPosition(image.getStartOffset());
      return null;
    });
    final JMenuItem item = editor.find("Image Properties...", JMenuItem.class);
    // The menu item is enabled only once the editor has seen the selection; clicking sooner would
    // do nothing.
    DialogUser.until(item::isEnabled);
    later(item::doClick);
    return await("Image Properties");
  }

  /** The n-th showing text field of the dialog (0 the address, 1 width, 2 height: the alt field is skipped). */
  private static JTextField textFieldAfter(final JDialog dialog, final int n) throws Exception {
    final java.util.List<JTextField> fields = DialogUser.all(dialog, JTextField.class);
    fields.removeIf(f -> !f.isShowing());
    // Maps n = 0 to 0, and n ≥ 1 to n + 1, so 1 gives index 2 and 2 gives index 3, with index 1
    // skipped.
    return fields.get(n == 0 ? 0 : n + 1);
  }

  private static File png(final int width, final int height) throws IOException {
    // A fresh temp file for each call, removed when the JVM exits; TYPE_INT_RGB pixels start at
    // zero, so the picture is all black.
    final File file = Files.createTempFile("image", ".png").toFile();
    file.deleteOnExit();
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    return file;
  }

  private static String html(final EditorFixture editor) throws Exception {
    // The HTML as the context's editor pane writes it out, read on the EDT.
    return editor.onEdt(() -> editor.bean().getContext().getEditorPane().getHtml());
  }

  private static Element image(final EditorFixture editor, final int index) throws Exception {
    return editor.onEdt(() -> {
      final ElementIterator elements = new ElementIterator(editor.bean().getEditorPane().getDocument());
      int seen = 0;
      for (Element e = elements.next(); e != null; e = elements.next()) {
        // && short-circuits, so seen counts only IMG elements. The post-increment makes index 0
        // match the first image met in document order.
        if (e.getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute) == HTML.Tag.IMG && seen++ == index) {
          return e;
        }
      }
      // Thrown inside onEdt when the document has fewer than index + 1 images.
      throw new AssertionError("no image " + index);
    });
  }

  /** The size the image's view takes in the window, once it has loaded (waited for up to 5 s). */
  private static Dimension shownSize(final EditorFixture editor, final Element image) throws Exception {
    final Callable<Dimension> size = () -> editor.onEdt(() -> {
      final JTextPane pane = editor.bean().getEditorPane();
      final View view = viewOf(pane.getUI().getRootView(pane), image);
      // Preferred spans are floats, cut to int; this is null when no view for the element exists
      // yet.
      return view == null ? null : new Dimension((int) view.getPreferredSpan(View.X_AXIS), (int) view.getPreferredSpan(View.Y_AXIS));
    });
    Dimension shown = null;
    // A missing view, or a width of 38, counts as not ready, so the loop polls up to 50 times, 100
    // ms apart. After that it returns the last reading, which may still be null or 38 wide.
    for (int i = 0; i < 50; i++) {
      shown = size.call();
      if (shown != null && shown.width != 38) {
        break;
      }
      Thread.sleep(100);
    }
    return shown;
  }

  /**
   * Depth-first search of the view tree, returning the first view whose element is the very same
   * object.
   */
  private static View viewOf(final View view, final Element element) {
    if (view.getElement() == element) {
      return view;
    }
    for (int i = 0; i < view.getViewCount(); i++) {
      final View found = viewOf(view.getView(i), element);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
