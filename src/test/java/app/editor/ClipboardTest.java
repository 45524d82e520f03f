/*
 * Drives one shared editor through the system clipboard and the design pane's transfer handler,
 * then compares the HTML the editor writes back. Each test first puts its own Transferable on the
 * clipboard, or builds one, and then pastes, cuts, copies or imports at offsets found by text.
 * Commands that open a modal dialog are started with invokeLater so that the test thread can poll
 * for the window and answer it. Before each test the same page is loaded, so offsets found by text
 * are the same in every test.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.plugins.insertHTML.InsertHtmlDialog;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Clipboard, paste and drops as the program joins them: the design pane's transfer handler, the
 * paste modes the config names, Paste Special's dialog, and the Insert HTML plug-in of the default
 * config. One editor serves every test; each starts from the same page.
 */
public class ClipboardTest {
  /**
   * Every text the tests search for ("Hello world", "b2", "c3" and so on) occurs once here,
   * because offsetAfter takes the first occurrence. The three-by-three table gives the cell
   * selections a row and a column on each side.
   */
  private static final String PAGE = "<html><head></head><body><p>Hello world</p>"
      + "<table border=\"1\"><tr><td>a1</td><td>b1</td><td>c1</td></tr><tr><td>a2</td><td>b2</td><td>c2</td></tr>"
      + "<tr><td>a3</td><td>b3</td><td>c3</td></tr></table><p>end</p></body></html>";
  /** A word-processor copy: a list made of mso-list paragraphs with their bullet spans. */
  private static final String OFFICE = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><head>"
      + "<style><!-- p.MsoListParagraph { margin-left: 36.0pt; } --></style></head><body><!--StartFragment-->"
      + "<p class=MsoNormal>Shopping:<o:p></o:p></p>"
      + "<p class=MsoListParagraphCxSpFirst style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><![if !supportLists]>"
      + "<span style='font-family:Symbol'><span style='mso-list:Ignore'>\u00b7<span style='font:7.0pt \"Times New Roman\"'>"
      + "&nbsp;&nbsp; </span></span></span><![endif]>Apples<o:p></o:p></p>"
      + "<p class=MsoListParagraphCxSpLast style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><![if !supportLists]>"
      + "<span style='font-family:Symbol'><span style='mso-list:Ignore'>\u00b7<span style='font:7.0pt \"Times New Roman\"'>"
      + "&nbsp;&nbsp; </span></span></span><![endif]>Pears<o:p></o:p></p><!--EndFragment--></body></html>";

  /** A dialog that no one answers fails the test instead of holding the run. */
  @Rule
  public final Timeout timeout = Timeout.seconds(60);

  private static EditorFixture editor;
  private static LorvoriaEditorPane pane;
  /**
   * This is the real system clipboard, so the tests overwrite whatever it held before the run.
   */
  private static final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

  /**
   * The default config, with HTML pasted keeping its embedded styles, office HTML cleaned, and
   * Paste Special not offering "HTML with merged styles".
   */
  @BeforeClass
  public static void startEditor() throws Exception {
    final String config;
    try (InputStream in = ClipboardTest.class.getResourceAsStream("/com/lorvoria/editlive/default_config.xml")) {
      // The import settings are spliced in as the first children of the root element; the replace
      // takes effect only if the resource holds the literal tag "<editorConfig>".
      config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("<editorConfig>", "<editorConfig>"
          + "<htmlImport styleOption=\"merge_embedded_styles\" mergeInlineStylesOption=\"false\"/>"
          + "<wordImport styleOption=\"clean\"/>");
    }
    editor = EditorFixture.start(PAGE, config);
    pane = editor.bean().getEditorPane();
  }

  @AfterClass
  public static void closeEditor() throws Exception {
    editor.close();
  }

  @Before
  public void loadPage() throws Exception {
    editor.onEdt(() -> {
      // Resetting the page before each test undoes whatever the previous test pasted or cut, so
      // each test starts from the same offsets.
      editor.bean().setDocument(PAGE);
      return null;
    });
  }

  @Test
  public void plainTextLinesBreakTheLineABlankLineStartsAParagraphAndTheCaretEndsAfterIt() throws Exception {
    // The text holds a single newline, characters that HTML must escape, and a blank line, so one
    // paste covers line breaks, escaping and paragraph splits.
    clipboard.setContents(new StringSelection("first line\nsecond <line> & more\n\nnew paragraph"), null);
    final int caret = editor.onEdt(() -> {
      pane.setCaretPosition(offsetAfter("Hello world"));
      pane.paste();
      return pane.getCaretPosition();
    });
    final String html = body();
    // The first line joins the caret's paragraph, the single newline becomes a br, the markup
    // characters come out as entities, and the blank line opens a new paragraph ahead of the
    // table.
    assertTrue(html, html.contains("<p>Hello worldfirst line<br>second &lt;line&gt; &amp; more</p> <p>new paragraph</p> <table"));
    assertEquals(offsetAfter("new paragraph"), caret);
  }

  @Test
  public void htmlWithAStyleClassKeepsTheClassAndBringsItsRuleIntoTheHead() throws Exception {
    clipboard.setContents(new HtmlSelection("<html><head><style type=\"text/css\">.red { color: red }</style></head><body>"
        + "<!--StartFragment--><p class=\"red\">Red text</p><!--EndFragment--></body></html>", "Red text"), null);
    paste(offsetAfter("Hello world"));
    // The whole document is read here, not just the body, because the style rule has to reach the
    // head.
    final String document = editor.onEdt(() -> editor.bean().getDocument()).replaceAll("\\s+", " ");
    assertTrue(document, document.contains("<p>Hello world</p> <p class=\"red\">Red text</p>"));
    // The optional semicolon accepts the rule whether or not the editor writes one after the last
    // declaration.
    assertTrue(document, document.matches(".*<head>.*\\.red \\{ color: red;? \\}.*</head>.*"));
  }

  @Test
  public void officeListParagraphsBecomeAListWithoutTheirOfficeMarkup() throws Exception {
    clipboard.setContents(new HtmlSelection(OFFICE, "Shopping:\nApples\nPears"), null);
    paste(offsetAfter("Hello world"));
    final String html = body();
    assertTrue(html, html.contains("<p>Hello world</p> <p>Shopping:</p> <ul> <li>Apples</li> <li>Pears</li> </ul> <table"));
    // Nothing of the office markup may remain: no mso styles, no o:p tags, and no middle-dot
    // bullet glyph.
    assertFalse(html, html.contains("mso") || html.contains("o:p") || html.contains("\u00b7"));
  }

  @Test
  public void officeBulletsWithoutTheIgnoreSpanBecomeAListToo() throws Exception {
    // These list paragraphs have no mso-list:Ignore span around the bullet, and String.format puts
    // each item's text into the %s.
    final String item = "<p class=MsoListParagraph style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><![if !supportLists]>"
        + "<span style='font-family:Symbol'>\u00b7<span style='font:7.0pt \"Times New Roman\"'>&nbsp;&nbsp; </span></span>"
        + "<![endif]>%s<o:p></o:p></p>";
    clipboard.setContents(new HtmlSelection("<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><body>"
        + String.format(item, "Apples") + String.format(item, "Pears") + "</body></html>", "Apples\nPears"), null);
    paste(offsetAfter("Hello world"));
    assertTrue(body(), body().contains("<p>Hello world</p> <ul> <li>Apples</li> <li>Pears</li> </ul> <table"));
  }

  @Test
  public void aTwoByTwoTableFillsTheTwoByTwoSelectedCells() throws Exception {
    clipboard.setContents(new HtmlSelection("<table><tr><td>X1</td><td>Y1</td></tr><tr><td>X2</td><td>Y2</td></tr></table>",
        "X1\tY1\nX2\tY2"), null);
    editor.onEdt(() -> {
      // as the mouse drags from b2 to c3
      pane.select(offsetAfter("b2") - 1, offsetAfter("c3") - 1);
      pane.paste();
      return null;
    });
    // The pasted rows replace the selected block row for row, while column a and the first row
    // stay as they were.
    assertTrue(body(), body().contains("<tr> <td>a1</td> <td>b1</td> <td>c1</td> </tr> <tr> <td>a2</td> <td>X1</td> <td>Y1</td> </tr> "
        + "<tr> <td>a3</td> <td>X2</td> <td>Y2</td> </tr> </table>"));
  }

  @Test
  public void pasteSpecialOffersTheConfiguredModesAndPastesPlainText() throws Exception {
    clipboard.setContents(new HtmlSelection("<p>Some <b>bold</b> text</p><p>second</p>", "Some bold text\n\nsecond"), null);
    editor.onEdt(() -> {
      pane.setCaretPosition(offsetAfter("Hello world"));
      return null;
    });
    final JMenuItem item = editor.find(Messages.getMessage(1158), JMenuItem.class);
    // The click is queued with invokeLater because the dialog is modal; clicking inside onEdt
    // would block the Swing thread until the dialog closed.
    SwingUtilities.invokeLater(item::doClick);
    final PasteOptionDialog dialog = showing(PasteOptionDialog.class);
    final List<Object> offered = editor.onEdt(() -> {
      // The list is read and answered in one Swing thread call, before the default button closes
      // the dialog.
      final JList<?> list = first((Container) dialog, JList.class);
      final List<Object> entries = new ArrayList<Object>();
      for (int i = 0; i < list.getModel().getSize(); i++) {
        entries.add(list.getModel().getElementAt(i));
      }
      list.setSelectedValue(Messages.getMessage(1162), false);
      dialog.getRootPane().getDefaultButton().doClick();
      return entries;
    });
    // Three entries in this order; with mergeInlineStylesOption false in the config, the
    // merged-styles mode must not appear.
    assertEquals(Arrays.asList(Messages.getMessage(1169), Messages.getMessage(1166), Messages.getMessage(1162)), offered);
    final String html = body();
    // As plain text, the bold markup is gone, the first paragraph joins the caret's paragraph, and
    // the second paragraph stays a paragraph of its own.
    assertTrue(html, html.contains("<p>Hello worldSome bold text</p> <p>second</p>"));
  }

  @Test
  public void aDroppedImageFileGoesInAsAnImageAtTheDropPoint() throws Exception {
    final File image = File.createTempFile("dropped", ".png");
    image.deleteOnExit();
    // A real 20 by 10 PNG is written, so the file the handler receives can be read as an image.
    ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", image);
    // The Transferable offers only the file-list flavor, as a file dropped from a desktop file
    // manager would.
    final Transferable files = new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
      }

      public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor);
      }

      public Object getTransferData(final DataFlavor flavor) {
        return Arrays.asList(image);
      }
    };
    final boolean imported = editor.onEdt(() -> {
      pane.setCaretPosition(offsetAfter("Hello "));
      // The transfer handler's importData is called directly, with the caret giving the insertion
      // point.
      return pane.getTransferHandler().importData(pane, files);
    });
    assertTrue(imported);
    // The image goes in with its file URI as src, between "Hello " and "world".
    assertTrue(body(), body().contains("<p>Hello <img src=\"" + image.toURI() + "\">world</p>"));
  }

  @Test
  public void insertHtmlIsPrefilledFromTheClipboardInsertsAtTheCaretAndReportsAnEmptyInsert() throws Exception {
    clipboard.setContents(new StringSelection("<b>Inserted</b>"), null);
    editor.onEdt(() -> {
      pane.setCaretPosition(offsetAfter("Hello "));
      return null;
    });
    final JMenuItem item = editor.find("Insert HTML...", JMenuItem.class);
    assertNotNull("the Plugins menu's item", item);
    SwingUtilities.invokeLater(item::doClick);
    final InsertHtmlDialog dialog = showing(InsertHtmlDialog.class);
    // The dialog's text area must start with the clipboard's text, read as HTML source.
    assertEquals("<b>Inserted</b>", editor.onEdt(() -> first((Container) dialog, JTextArea.class).getText()));
    editor.onEdt(() -> {
      dialog.getRootPane().getDefaultButton().doClick();
      return null;
    });
    assertTrue(body(), body().contains("<p>Hello <b>Inserted</b>world</p>"));

    // HTML that shows nothing, in place of the selected word: reported, the word given back.
    editor.onEdt(() -> {
      // From just after "Inserted" to just after "world", so the selection is the word "world".
      pane.select(offsetAfter("Inserted"), offsetAfter("world"));
      return null;
    });
    SwingUtilities.invokeLater(item::doClick);
    final InsertHtmlDialog again = showing(InsertHtmlDialog.class);
    // The empty text and the click are queued together, because the click shows a modal report
    // that would block a synchronous call.
    SwingUtilities.invokeLater(() -> {
      first((Container) again, JTextArea.class).setText("");
      again.getRootPane().getDefaultButton().doClick();
    });
    // This waits for a dialog that holds an option pane, so the Insert HTML dialog, which is still
    // showing, is not taken for the report.
    final JDialog report = showing(JDialog.class, JOptionPane.class);
    editor.onEdt(() -> {
      report.dispose();
      return null;
    });
    assertTrue("the dialog stays open to be mended", editor.onEdt(again::isShowing));
    // The document is unchanged: "world" is still there and the earlier insert is kept.
    assertTrue(body(), body().contains("<p>Hello <b>Inserted</b>world</p> <table"));

    // Again at the caret alone: reported, and the insert made before it kept.
    editor.onEdt(() -> {
      pane.setCaretPosition(offsetAfter("Inserted"));
      return null;
    });
    // The text area is still empty, so this second try at a bare caret must also be reported.
    SwingUtilities.invokeLater(() -> again.getRootPane().getDefaultButton().doClick());
    final JDialog caretReport = showing(JDialog.class, JOptionPane.class);
    editor.onEdt(() -> {
      caretReport.dispose();
      again.dispose();
      return null;
    });
    assertTrue(body(), body().contains("<p>Hello <b>Inserted</b>world</p> <table"));
  }

  @Test
  public void cuttingSelectedCellsEmptiesThemAndKeepsTheTable() throws Exception {
    editor.onEdt(() -> {
      pane.select(offsetAfter("b2") - 1, offsetAfter("c3") - 1);
      pane.cut();
      return null;
    });
    // The cut cells are read back as an HTML string through the same MIME type that HtmlSelection
    // uses.
    final String copied = (String) clipboard.getData(new DataFlavor("text/html;class=java.lang.String"));
    // All white space is removed before the compare, which is why the table's attribute reads
    // "tableborder"; the copy keeps only the two selected columns of the two rows.
    assertTrue(copied, copied.replaceAll("\\s+", "").equals("<tableborder=\"1\"><tr><td>b2</td><td>c2</td></tr><tr><td>b3</td><td>c3</td></tr></table>"));
    // The cells are emptied but not removed, so every row still has three cells.
    assertTrue(body(), body().contains("<tr> <td>a2</td> <td></td> <td></td> </tr> <tr> <td>a3</td> <td></td> <td></td> </tr> </table>"));
  }

  @Test
  public void copiedTextReadsBackFromItsUnicodeStream() throws Exception {
    editor.onEdt(() -> {
      // Subtracting the length from the end offset gives the start of "Hello world", so the whole
      // phrase is selected.
      pane.select(offsetAfter("Hello world") - "Hello world".length(), offsetAfter("Hello world"));
      pane.copy();
      return null;
    });
    final DataFlavor unicode = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
    // getReaderForText decodes the stream in the charset the flavor names, so this checks the
    // copy's Unicode text form, not its String form.
    try (Reader reader = unicode.getReaderForText(clipboard.getContents(null))) {
      final StringBuilder text = new StringBuilder();
      for (int c = reader.read(); c != -1; c = reader.read()) {
        text.append((char) c);
      }
      assertEquals("Hello world", text.toString());
    }
  }

  /** Pastes at the offset with the design pane's paste (what Ctrl+V runs). */
  private static void paste(final int offset) throws Exception {
    editor.onEdt(() -> {
      pane.setCaretPosition(offset);
      pane.paste();
      return null;
    });
  }

  /** The offset just after the first occurrence of the text in the document. */
  private static int offsetAfter(final String text) throws Exception {
    // If the text is absent, indexOf returns -1 and the result is text.length() - 1, not a
    // failure.
    final String all = pane.getDocument().getText(0, pane.getDocument().getLength());
    return all.indexOf(text) + text.length();
  }

  /** The body as the editor writes it once the work queued is done, white space runs made one space. */
  private static String body() throws Exception {
    final String html = editor.onEdt(() -> editor.bean().getDocument()).replaceAll("\\s+", " ");
    // The written HTML must contain a body tag; otherwise substring would get -1 and throw.
    return html.substring(html.indexOf("<body"));
  }

  /** The window of that type that shows within five seconds (a dialog holding the component, if given). */
  private static <T extends Window> T showing(final Class<T> type, final Class<?>... holding) throws Exception {
    // Fifty tries, 100 ms apart, give the five-second limit.
    for (int i = 0; i < 50; i++) {
      final T found = editor.onEdt(() -> {
        for (final Window window : Window.getWindows()) {
          // Only the first class in holding is looked for; any further classes are ignored.
          if (type.isInstance(window) && window.isShowing() && (holding.length == 0 || first(window, holding[0]) != null)) {
            return type.cast(window);
          }
        }
        return null;
      });
      if (found != null) {
        return found;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName() + " showed");
  }

  /**
   * Searches depth first in component order and returns the first match, or null; unlike
   * DialogUser.first it does not switch to the Swing thread, so callers call it there.
   */
  private static <T> T first(final Container container, final Class<T> type) {
    for (final Component child : container.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        final T found = first((Container) child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** What a browser or office program puts on the clipboard: HTML and its plain text. */
  private static final class HtmlSelection implements Transferable {
    private final String html;
    private final String text;
    private final DataFlavor htmlFlavor;
    private final DataFlavor textFlavor;

    HtmlSelection(final String html, final String text) throws Exception {
      this.html = html;
      this.text = text;
      // The DataFlavor constructor loads the named class, which is why it can throw and why the
      // constructor declares Exception.
      this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String");
      this.textFlavor = new DataFlavor("text/plain;class=java.lang.String");
    }

    public DataFlavor[] getTransferDataFlavors() {
      // The generic string flavor is offered as well, so a reader that asks only for stringFlavor
      // still gets the plain text.
      return new DataFlavor[] {htmlFlavor, textFlavor, DataFlavor.stringFlavor};
    }

    public boolean isDataFlavorSupported(final DataFlavor flavor) {
      return Arrays.asList(getTransferDataFlavors()).contains(flavor);
    }

    public Object getTransferData(final DataFlavor flavor) {
      // Only the HTML flavor yields HTML; every other flavor, even one that is not offered, yields
      // the plain text.
      return htmlFlavor.equals(flavor) ? html : text;
    }
  }
}
