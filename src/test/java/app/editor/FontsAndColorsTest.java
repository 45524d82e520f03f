/*
 * Drives the format toolbar of the editor that FormattingTestBase starts once per class. Each test
 * loads a fresh body, places a selection or the caret through FormattingUi, and uses a font
 * drop-down, a colour button's palette or the colour chooser. It then reads the body back and
 * compares it. Swing calls run on the event thread through onEdt, while a click that opens a modal
 * dialog is queued with clickLater and the dialog is found by polling await. The last test starts
 * a second editor with a changed config and does not use the shared one.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;

import com.lorvoria.editlive.EditorFixture;

import org.junit.Test;

/**
 * Font face and size from the drop-downs the default config fills, showing the value common to
 * the selection; text and highlight colour from the palette and from the colour chooser.
 */
public class FontsAndColorsTest extends FormattingTestBase {
  @Test
  public void theFaceAndSizeDropDownsFormatTheSelectionAndShowTheValueCommonToIt() throws Exception {
    ui.load("<p>Alpha beta gamma delta.</p>");
    // combo counts the showing combo boxes of the pane's window in component order, so index 0 is
    // the style drop-down and these two indexes depend on it staying first.
    final JComboBox<?> face = ui.combo(1);
    final JComboBox<?> size = ui.combo(2);
    ui.select("beta");
    ui.choose(face, "Courier New");
    ui.select("gamma");
    ui.choose(size, "18 pt");
    assertEquals("<p>Alpha <span style=\"font-family: Courier New, Courier, monospace;\">beta</span> "
        + "<span style=\"font-size: large;\">gamma</span> delta.</p>", ui.body());

    // Gathers the item of every item event, so the test can see the face drop-down being updated
    // by a caret move rather than by a pick.
    final List<Object> heard = new ArrayList<Object>();
    ui.onEdt(() -> {
      face.addItemListener(e -> heard.add(e.getItem()));
      return null;
    });
    ui.caretAfter("bet");
    // The list's toString ends with the last item heard, for example "[Arial, Courier New]", so
    // only the latest event is checked.
    assertTrue("the drop-down hears the face at the caret", heard.toString().endsWith("Courier New]"));
    assertEquals("Courier New", ui.shown(face));
    // Only a face was set on beta, so the size drop-down shows the size of plain text.
    assertEquals("14 pt", ui.shown(size));
    ui.caretAfter("gam");
    assertEquals("18 pt", ui.shown(size));
    // gamma has a size span and no face span, so the face drop-down shows no item at all.
    assertNull(ui.shown(face));
    ui.select("Alpha beta");
    // The selection covers plain "Alpha" and Courier "beta", so there is no face common to it.
    assertNull(ui.shown(face));
  }

  @Test
  public void aPaletteSwatchColoursTheTextAndAnotherHighlightsIt() throws Exception {
    ui.load("<p>Alpha beta gamma</p>");
    ui.select("beta");
    swatch("Text Color", "#C0504D");
    ui.select("gamma");
    swatch("Highlight Color", "#FFF200");
    assertEquals("<p>Alpha <span style=\"color: #C0504D;\">beta</span> "
        + "<span style=\"background-color: #FFF200;\">gamma</span></p>", ui.body());
  }

  @Test
  public void thePalettesLastItemOpensTheChooserAtTheColourAtTheCaretAndItsChoiceColoursTheWord() throws Exception {
    ui.load("<p>Alpha <span style=\"color: #00aa00;\">beta</span></p>");
    ui.caretAfter("bet");
    ui.onEdt(() -> {
      ui.button("Text Color").doClick();
      return null;
    });
    // doClick inside onEdt would block on the modal chooser until it closed, so the click is
    // queued, and await polls up to 100 times at 50 ms intervals for the menu item to show.
    ui.clickLater(ui.await("More Colors...", AbstractButton.class));
    // await compares the text only for buttons, so the empty string matches any showing
    // JColorChooser.
    final JColorChooser chooser = ui.await("", JColorChooser.class);
    // The caret after "bet" lies inside the span coloured 00aa00, so the chooser opens with that
    // colour.
    assertEquals(new Color(0x00aa00), ui.onEdt(() -> chooser.getColor()));
    ui.onEdt(() -> {
      chooser.setColor(new Color(0x123456));
      return null;
    });
    ui.clickLater(ui.await("OK", AbstractButton.class));
    // The OK click is only queued, so the body is polled up to 50 times at 50 ms intervals (2.5 s)
    // before the exact comparison.
    for (int i = 0; i < 50 && !ui.body().contains("#123456"); i++) {
      Thread.sleep(50);
    }
    assertEquals("<p>Alpha <span style=\"color: #123456;\">beta</span></p>", ui.body());
  }

  /** A palette that the config lists one colour a line, as such files are written, gives its swatches. */
  @Test
  public void aConfiguredPaletteWrittenOneColourALineGivesItsSwatch() throws Exception {
    // Inserts the palette just before the root's closing tag, with a newline and an indent between
    // the tags, as a palette written by hand would have.
    final String config = new String(EditorFixture.class.getResourceAsStream("default_config.xml").readAllBytes(), StandardCharsets.UTF_8)
        .replace("</wysiwygEditor>", "<colorPalette>\n  <color name=\"#123456\"/>\n</colorPalette>\n</wysiwygEditor>");
    try (EditorFixture own = EditorFixture.start("<html><body><p>Alpha beta</p></body></html>", config)) {
      final FormattingUi mine = new FormattingUi(own);
      mine.select("beta");
      swatch(mine, "Text Color", "#123456");
      assertEquals("<p>Alpha <span style=\"color: #123456;\">beta</span></p>", mine.body());
    }
  }

  /** Opens the colour button's palette and clicks the swatch of that colour. */
  private static void swatch(final String button, final String color) throws Exception {
    swatch(ui, button, color);
  }

  private static void swatch(final FormattingUi ui, final String button, final String color) throws Exception {
    ui.onEdt(() -> {
      ui.button(button).doClick();
      return null;
    });
    // The palette can open in a window of its own, so every window is searched. Only a showing
    // swatch whose tooltip equals the colour text is taken, which skips palettes left over from
    // earlier clicks.
    final AbstractButton swatch = ui.onEdt(() -> {
      for (final Window window : Window.getWindows()) {
        for (final Component c : FormattingUi.all(window)) {
          if (c instanceof ColorSwatchButton && c.isShowing() && color.equals(((ColorSwatchButton) c).getToolTipText())) {
            return (AbstractButton) c;
          }
        }
      }
      throw new AssertionError("No swatch " + color);
    });
    ui.onEdt(() -> {
      swatch.doClick();
      return null;
    });
  }
}
