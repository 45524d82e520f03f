/*
 * Checks paragraph alignment, indent and the style drop-down on an editor that every test in the
 * class shares. startEditor starts it once from a modified default config. Each test then loads
 * its own body with ui.load, moves the caret or selection, acts through a button or the drop-down,
 * and compares ui.body() or button states. The click and selected helpers find buttons by name and
 * use them inside onEdt.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alignment and indent of the selected paragraphs, mirrored for right-to-left text, and the
 * paragraph styles of the style drop-down: headings, and the classes the config adds.
 */
public class ParagraphFormatTest extends FormattingTestBase {
  /** The default config, with class styles added to its styles. */
  @BeforeClass
  public static void startEditor() throws Exception {
    final String config;
    try (InputStream in = ParagraphFormatTest.class.getResourceAsStream("/com/lorvoria/editlive/default_config.xml")) {
      // Three class styles are added after Address: p.note for paragraphs, .warn for any block,
      // and span.key, which wraps a selection in a span. If the Address entry is not found exactly
      // as written, nothing is added and Note, Warning and Key are missing.
      config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("<style name=\"address\" text=\"Address\"/>",
          "<style name=\"address\" text=\"Address\"/><style name=\"p.note\" text=\"Note\"/><style name=\".warn\" text=\"Warning\"/><style name=\"span.key\" text=\"Key\"/>");
    }
    start(config);
  }

  private static void click(final String name) throws Exception {
    ui.onEdt(() -> {
      ui.button(name).doClick();
      return null;
    });
  }

  private static boolean selected(final String name) throws Exception {
    return ui.onEdt(() -> ui.button(name).isSelected());
  }

  @Test
  public void theAlignButtonsAlignEverySelectedParagraphAndShowTheAlignmentAtTheCaret() throws Exception {
    ui.load("<p>One</p><p>Two</p><p>Three</p>");
    // The selection crosses from One into Two, so the alignment reaches both paragraphs.
    ui.select("One\nTwo");
    click("Align Right");
    // With a bare caret, Justify changes only the paragraph holding it, Three.
    ui.caretAfter("Thr");
    click("Justify");
    assertEquals("<p style=\"text-align: right;\">One</p><p style=\"text-align: right;\">Two</p>"
        + "<p style=\"text-align: justify;\">Three</p>", ui.body());
    assertTrue(selected("Justify"));
    // The button states follow the caret; inside One, Align Right is on and Align Left is off.
    ui.caretAfter("On");
    assertTrue(selected("Align Right"));
    assertFalse(selected("Align Left"));
  }

  @Test
  public void indentTakesTheMarginOfTheSideTheTextStartsFromAndOutdentTakesItBack() throws Exception {
    ui.load("<p>Left</p><p dir=\"rtl\">Right</p>");
    final AbstractButton outdent = ui.button("Decrease Indent");
    ui.caretAfter("Le");
    // With no indent to take back, Decrease Indent is disabled until the first indent.
    assertFalse(ui.onEdt(() -> outdent.isEnabled()));
    click("Increase Indent");
    assertTrue(ui.onEdt(() -> outdent.isEnabled()));
    ui.caretAfter("Ri");
    assertTrue("right to left text starts on the right", selected("Align Right"));
    click("Increase Indent");
    // Each indent is 20.0px on the side the text starts from: margin-left for left-to-right,
    // margin-right for rtl.
    assertEquals("<p style=\"margin-left: 20.0px;\">Left</p><p dir=\"rtl\" style=\"margin-right: 20.0px;\">Right</p>", ui.body());
    click("Decrease Indent");
    // Outdent removes the rtl paragraph's whole style attribute and leaves the other paragraph
    // alone.
    assertEquals("<p style=\"margin-left: 20.0px;\">Left</p><p dir=\"rtl\">Right</p>", ui.body());
  }

  @Test
  public void theStyleDropDownMakesAHeadingOrAnAddressThatStaysOnReloadAndNormalMakesAParagraphAgain() throws Exception {
    ui.load("<p>Title</p><p>Text</p>");
    // Box 0 is the style drop-down.
    final JComboBox<?> style = ui.combo(0);
    ui.caretAfter("Tit");
    assertEquals("Normal", ui.shown(style));
    ui.choose(style, "Heading 1");
    assertEquals("<h1>Title</h1><p>Text</p>", ui.body());
    assertEquals("Heading 1", ui.shown(style));
    ui.choose(style, "Normal");
    assertEquals("<p>Title</p><p>Text</p>", ui.body());
    // A block, for a selected word and for the caret alone.
    ui.select("Tit");
    ui.choose(style, "Address");
    ui.caretAfter("Tex");
    ui.choose(style, "Address");
    assertEquals("<address>Title</address><address>Text</address>", ui.body());
    // Loaded again, each address stays a block of its own, and Normal makes it a paragraph.
    ui.load(ui.body());
    ui.caretAfter("Tex");
    ui.choose(style, "Normal");
    assertEquals("<address>Title</address><p>Text</p>", ui.body());
  }

  @Test
  public void aClassStyleSetsTheClassTheDropDownShowsItAndAPlainStyleDropsIt() throws Exception {
    ui.load("<h2>Head</h2><p>Body text</p>");
    final JComboBox<?> style = ui.combo(0);
    ui.caretAfter("Bod");
    ui.choose(style, "Note");
    ui.caretAfter("He");
    ui.choose(style, "Warning");
    ui.select("text");
    ui.choose(style, "Key");
    // An element-qualified style sets the class on the matching block, a bare class goes on the
    // heading, and span.key wraps only the selected word.
    assertEquals("<h2 class=\"warn\">Head</h2><p class=\"note\">Body <span class=\"key\">text</span></p>", ui.body());

    ui.caretAfter("Bo");
    assertEquals("Note", ui.shown(style));
    ui.choose(style, "Normal");
    // Normal drops the paragraph's class but leaves the span inside it.
    assertEquals("<h2 class=\"warn\">Head</h2><p>Body <span class=\"key\">text</span></p>", ui.body());
  }
}
