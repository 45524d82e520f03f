/*
 * Drives the editor's Insert Media and media properties dialogs as a user would, then checks the
 * HTML that ends up in the document body. Each test starts an EditorFixture from a page and a
 * config built by config, which adds a Flash object type and an oEmbed service at the given
 * endpoint. A dialog is then reached through insertMedia, mediaDialog or doubleClick, filled and
 * pressed through DialogUser, and the test waits for it to close before reading the result with
 * body. Actions that open a dialog go through later, and the test then waits for the window; Swing
 * state is read and changed inside onEdt.
 */
package app.editor;

import static app.editor.DialogUser.all;
import static app.editor.DialogUser.await;
import static app.editor.DialogUser.closed;
import static app.editor.DialogUser.fill;
import static app.editor.DialogUser.first;
import static app.editor.DialogUser.later;
import static app.editor.DialogUser.press;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.EditorFixture;

import app.oembed.OEmbedProvider;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Objects, HTML5 videos and embeds by address (oEmbed) inserted from Insert Media, and their properties. */
public class MediaTest {
  /**
   * Two paragraphs, so each assertion shows whether the media went inside "first" or into a block
   * between the two.
   */
  private static final String PAGE = "<html><body><p>first</p><p>second</p></body></html>";

  /**
   * Bounds every test at 60 seconds, including the polling loops and dialog waits below.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  @Test
  public void anObjectFromALocalFileGoesInAsObjectParamAndEmbed() throws Exception {
    // An absolute file: URL of the stub clip, so the same string can be searched for in the data
    // attribute, the param value and the embed src.
    final String file = new File("stubs/clip.swf").getAbsoluteFile().toURI().toURL().toString();
    try (EditorFixture editor = EditorFixture.start(PAGE, config("http://127.0.0.1:1/oembed"))) {
      // Tab 2 is where the test looks for the Object... button.
      final JDialog insert = insertMedia(editor, "first", 2);
      // The button opens the object dialog (modal) from its click.
      later(first(insert, AbstractButton.class, b -> "Object...".equals(b.getText()))::doClick);
      // await by title could find the Insert Media dialog itself, so the object dialog is looked
      // up by its class.
      final JDialog object = mediaDialog();
      fill(object, file);
      press(object, "OK");
      closed();
      final String html = body(editor);
      // Checks that the object follows "first" in the same paragraph with the file as data and the
      // Flash MIME type, that the movie param is followed directly by an embed of the same file,
      // and that the object closes inside the paragraph.
      assertTrue(html, html.contains("<p>first<object ") && html.contains(" data=\"" + file + "\"")
          && html.contains("type=\"application/x-shockwave-flash\"")
          && html.contains("<param name=\"movie\" value=\"" + file + "\" ><embed src=\"" + file + "\"") && html.contains("</object></p>"));
      // No alignment chosen: no align attribute (it was written empty).
      assertFalse(html, html.contains("align="));
    }
  }

  @Test
  public void aVideoWithTwoSourcesAPosterAndControls() throws Exception {
    try (EditorFixture editor = EditorFixture.start(PAGE, config("http://127.0.0.1:1/oembed"))) {
      // Tab 0 is the HTML5 video tab, with one source row, a format box per row and a controls
      // check box.
      final JDialog insert = insertMedia(editor, "first", 0);
      fill(insert, "movie.mp4");
      format(insert, 0, "mp4");
      // The add-row button has no text. Each JComboBox holds its arrow as a text-less JButton
      // child, so buttons inside a combo box are excluded.
      final JButton add = first(insert, JButton.class, b -> (b.getText() == null || b.getText().isEmpty()) && !(b.getParent() instanceof JComboBox));
      editor.onEdt(() -> {
        add.doClick();
        return null;
      });
      // Values go to the dialog's fields in order, with null where the first source field, already
      // holding movie.mp4, stands.
      fill(insert, null, "movie.webm", "poster.png", "320", "180");
      format(insert, 1, "webm");
      final JCheckBox controls = first(insert, JCheckBox.class, c -> true);
      editor.onEdt(() -> {
        controls.doClick();
        return null;
      });
      press(insert, "OK");
      closed();
      final String html = body(editor);
      // The video goes into a new paragraph between "first" and "second", with attributes in the
      // order controls, poster, width, height, and one source per row in row order, its type built
      // from the chosen format.
      assertTrue(html, html.contains("<p>first</p><p><video controls=\"controls\" poster=\"poster.png\" width=\"320\" height=\"180\">"
          + "<source src=\"movie.mp4\" type=\"video/mp4\"><source src=\"movie.webm\" type=\"video/webm\"></video></p><p>second</p>"));
    }
  }

  @Test
  public void aSourceAddedAfterTheFirstOfTwoRowsComesSecond() throws Exception {
    try (EditorFixture editor = EditorFixture.start(PAGE, config("http://127.0.0.1:1/oembed"))) {
      final JDialog insert = insertMedia(editor, "first", 0);
      final JButton add = first(insert, JButton.class, b -> (b.getText() == null || b.getText().isEmpty()) && !(b.getParent() instanceof JComboBox));
      // Both clicks go to the same button and leave three source rows, which are filled and given
      // formats in order.
      editor.onEdt(() -> {
        add.doClick();
        add.doClick();
        return null;
      });
      fill(insert, "a.mp4", "b.ogg", "c.webm");
      format(insert, 0, "mp4");
      format(insert, 1, "ogg");
      format(insert, 2, "webm");
      press(insert, "OK");
      closed();
      final String html = body(editor);
      // The sources must come out in row order: a, then b, then c.
      assertTrue(html, html.contains("<source src=\"a.mp4\" type=\"video/mp4\"><source src=\"b.ogg\" type=\"video/ogg\">"
          + "<source src=\"c.webm\" type=\"video/webm\"></video>"));
    }
  }

  @Test
  public void aVideoAddressIsEmbeddedThroughTheProviderAndADoubleClickResizesIt() throws Exception {
    final OEmbedProvider provider = OEmbedProvider.start(0);
    // This test alone runs a live provider, and its endpoint goes into the config.
    try (EditorFixture editor = EditorFixture.start(PAGE, config(provider.getEndpoint()))) {
      // Tab 1 embeds by address through the oEmbed service.
      final JDialog insert = insertMedia(editor, "first", 1);
      fill(insert, "http://videos.example/watch/clip1");
      press(insert, "Find");
      // Polls up to 200 times 50 ms, about 10 seconds, for the label naming the found video, and
      // stops early once it shows.
      for (int i = 0; i < 200 && all(insert, JLabel.class).stream().noneMatch(l -> "clip1 (video)".equals(l.getText())); i++) {
        Thread.sleep(50);
      }
      press(insert, "OK");
      closed();
      String html = body(editor);
      // The embed is a div whose data attributes hold the address, with an img whose src is the
      // provider's thumbnail path; the endpoint's /oembed part is swapped and the ampersand is
      // written as &amp; in the HTML.
      assertTrue(html, html.contains("<div data-lorvoria-embed=\"video\" data-lorvoria-url=\"http://videos.example/watch/clip1\"")
          && html.contains("<img src=\"" + provider.getEndpoint().replace("/oembed", "/thumbnail.png?w=480&amp;h=360")));
      // The embed's div is the first div in the document.
      doubleClick(editor, "div");
      final JDialog properties = await("Media Properties");
      press(properties, "Specify size");
      fill(properties, "200");
      press(properties, "OK");
      closed();
      html = body(editor);
      // Only the width, 200, was typed. The height follows to 113, and both the div's data
      // attributes and the img size change.
      assertTrue(html, html.contains("data-lorvoria-width=\"200\" data-lorvoria-height=\"113\" data-lorvoria-specify-size=\"true\"")
          && html.contains("width=\"200\" height=\"113\" alt=\"http://videos.example/watch/clip1\""));
    } finally {
      // Stops the provider even when an assertion fails.
      provider.stop();
    }
  }

  /** A double click on a video or an object showed nothing: only an embed's view opened the properties. */
  @Test
  public void aDoubleClickOnAVideoOrAnObjectOpensItsPropertiesAndSetsItsSize() throws Exception {
    // An object inside the first paragraph after "a", and a 320 by 180 video with one source in
    // the second.
    final String page = "<html><body><p>a<object data=\"a.swf\" type=\"application/x-shockwave-flash\"><param name=\"movie\" value=\"a.swf\">"
        + "<embed src=\"a.swf\"></object></p><p><video controls poster=\"p.png\" width=\"320\" height=\"180\">"
        + "<source src=\"m.mp4\" type=\"video/mp4\"></video></p></body></html>";
    try (EditorFixture editor = EditorFixture.start(page, config("http://127.0.0.1:1/oembed"))) {
      doubleClick(editor, "video");
      final JDialog video = await("Media Properties");
      // Only the third value, 200, is given; the assertion shows it lands in the width while the
      // height stays 180.
      fill(video, null, null, "200");
      press(video, "OK");
      closed();
      doubleClick(editor, "object");
      final JDialog object = mediaDialog();
      // Tab 1 of the object dialog holds the size controls.
      final JTabbedPane tabs = first(object, JTabbedPane.class, t -> true);
      editor.onEdt(() -> {
        tabs.setSelectedIndex(1);
        return null;
      });
      press(object, "Specify width");
      fill(object, "150");
      press(object, "OK");
      closed();
      final String html = body(editor);
      assertTrue(html, html.contains("<video controls=\"controls\" poster=\"p.png\" width=\"200\" height=\"180\"><source src=\"m.mp4\""));
      // The width must reach both the object and its nested embed.
      assertTrue(html, html.matches(".*<object [^>]*width=\"150\".*<embed [^>]*width=\"150\".*"));
    }
  }

  @Test
  public void anObjectAfterAnEmbedOpensItsOwnDialogAndAnEditedEmbedStaysBeforeTheNext() throws Exception {
    // Each %1$s takes the clip name, so the address, the link and the image all name the same
    // clip.
    final String embed = "<div data-lorvoria-embed=\"video\" data-lorvoria-url=\"http://videos.example/watch/%1$s\" data-lorvoria-width=\"320\""
        + " data-lorvoria-height=\"180\" data-lorvoria-specify-size=\"true\" data-lorvoria-keep-aspect-ratio=\"true\">"
        + "<a href=\"http://videos.example/watch/%1$s\"><img src=\"%1$s.png\" width=\"320\" height=\"180\"></a></div>";
    // Two embeds one after the other, then an object, so the test can tell which element a double
    // click reached.
    final String page = "<html><body>" + String.format(embed, "clip1") + String.format(embed, "clip2")
        + "<p><object data=\"a.swf\" type=\"application/x-shockwave-flash\"><param name=\"movie\" value=\"a.swf\"></object></p></body></html>";
    try (EditorFixture editor = EditorFixture.start(page, config("http://127.0.0.1:1/oembed"))) {
      // The object dialog is opened and cancelled first; the next double click on a div must still
      // open the embed's own Media Properties.
      doubleClick(editor, "object");
      press(mediaDialog(), "Cancel");
      closed();
      doubleClick(editor, "div");
      final JDialog properties = await("Media Properties");
      fill(properties, "200");
      press(properties, "OK");
      closed();
      final String html = body(editor);
      // The non-greedy .*? stops at the first </div>. clip1's div must carry width 200, and
      // clip2's div must still come straight after it.
      assertTrue(html, html.matches("<div [^>]*clip1\"[^>]*data-lorvoria-width=\"200\".*?</div><div [^>]*clip2\".*"));
    }
  }

  /** The default config with the Flash object type and the oEmbed endpoint given. */
  private static String config(final String endpoint) throws Exception {
    // The replacement goes just before the closing tag. The Flash type ties the swf extension to
    // application/x-shockwave-flash and makes movie the URL param, which is why objects are
    // written with a movie param. The "*" scheme sends any address to the endpoint.
    return ELJBean.getDefaultConfig().replace("</editorConfig>", "<mediaSettings><multimedia><types><type name=\"Flash\" "
        + "type=\"application/x-shockwave-flash\" extension=\"swf\" urlParam=\"movie\"><param name=\"movie\"/></type></types>"
        + "<services><service endpoint=\"" + endpoint + "\" scheme=\"*\"/></services></multimedia></mediaSettings></editorConfig>");
  }

  /** Puts the caret after the text, opens Insert Media and shows its tab. */
  private static JDialog insertMedia(final EditorFixture editor, final String after, final int tab) throws Exception {
    final JTextPane pane = editor.bean().getEditorPane();
    editor.onEdt(() -> {
      final String text = pane.getDocument().getText(0, pane.getDocument().getLength());
      // For example, if "first" starts at offset 1 of the document text, the caret goes to 1 + 5 =
      // 6, just after its last letter.
      pane.setCaretPosition(text.indexOf(after) + after.length());
      return null;
    });
    final JMenuItem item = editor.find("Insert Media...", JMenuItem.class);
    // Clicked through later, and the Insert Media dialog is then awaited by title.
    later(item::doClick);
    final JDialog dialog = await("Insert Media");
    final JTabbedPane tabs = first(dialog, JTabbedPane.class, t -> true);
    editor.onEdt(() -> {
      tabs.setSelectedIndex(tab);
      return null;
    });
    return dialog;
  }

  /** The object dialog (titled as Insert Media is). */
  private static JDialog mediaDialog() throws Exception {
    // Polls every showing window for up to 200 times 50 ms, about 10 seconds, and returns the
    // first MediaDialog found.
    for (int i = 0; i < 200; i++) {
      for (final Window window : Window.getWindows()) {
        if (window instanceof MediaDialog && window.isShowing()) {
          return (JDialog) window;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No object dialog showed");
  }

  /** Picks the format of the n-th source row. */
  private static void format(final Container dialog, final int row, final String format) throws Exception {
    // Takes the row-th JComboBox in the dialog, so it relies on each source row holding one box,
    // in row order.
    final JComboBox<?> box = all(dialog, JComboBox.class).get(row);
    DialogUser.onEdt(() -> {
      for (int i = 0; i < box.getItemCount(); i++) {
        // Matches the item's text without regard to case, so "mp4" also picks an item shown as
        // "MP4". If several match, the last stays selected; if none do, the selection is left as
        // it was.
        if (format.equalsIgnoreCase(String.valueOf(box.getItemAt(i)))) {
          box.setSelectedIndex(i);
        }
      }
      return null;
    });
  }

  /** Double clicks the first element with the name in the design view; what it opens is answered later. */
  private static void doubleClick(final EditorFixture editor, final String name) throws Exception {
    final JTextPane pane = editor.bean().getEditorPane();
    final Rectangle at = editor.onEdt(() -> {
      // Walks the element tree depth first, so the first element with the name in document order
      // wins.
      final ElementIterator elements = new ElementIterator(pane.getDocument());
      for (Element e = elements.first(); e != null; e = elements.next()) {
        if (name.equals(e.getName())) {
          // The screen rectangle of the element's first position is where the click is aimed.
          return pane.modelToView(e.getStartOffset());
        }
      }
      throw new AssertionError("No " + name);
    });
    // A single MOUSE_CLICKED event with a click count of 2 stands for the double click. It lands 4
    // px inside the element's rectangle and is sent through later.
    later(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
        at.x + 4, at.y + 4, 2, false, MouseEvent.BUTTON1)));
  }

  private static String body(final EditorFixture editor) throws Exception {
    // Collapses whitespace between tags, so "</p>\n  <p>" becomes "</p><p>" and the assertions
    // don't depend on how the document is indented.
    final String html = editor.onEdt(() -> editor.bean().getDocument()).replaceAll(">\\s+<", "><");
    // The 6 skips the length of "<body>", leaving only the body's content.
    return html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
  }
}
