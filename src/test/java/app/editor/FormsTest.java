/*
 * Uses the Form menu and the property dialogs of an editor started per test with its own page,
 * then checks both the HTML written out and the models that the design view's controls show.
 * Fields are found by walking the document's elements in order, and the caret is moved onto them
 * before a dialog is opened. Modal dialogs are driven through DialogUser: later starts the click,
 * await finds the dialog, fill and press act on it, and closed waits for it to go. flat collapses
 * every run of whitespace to one space so the regexes can ignore line breaks.
 */
package app.editor;

import static app.editor.DialogUser.await;
import static app.editor.DialogUser.closed;
import static app.editor.DialogUser.fill;
import static app.editor.DialogUser.first;
import static app.editor.DialogUser.later;
import static app.editor.DialogUser.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Forms and their fields inserted from the Form menu, their properties, and how the design view shows them. */
public class FormsTest {
  /**
   * Menu item names separated by comma and space; the insertion loop splits them, and the expected
   * HTML lists their fields in this order.
   */
  private static final String ITEMS = "Text Field, Password Field, Hidden Field, File Field, Text Area, Selection List,"
      + " Check Box, Radio Button, Button, Submit Button, Reset Button, Image Field";

  @Rule
  public final Timeout timeout = Timeout.seconds(60);

  @Test
  public void aFieldOutsideAFormComesInANewPostFormAndTheNextFieldsJoinIt() throws Exception {
    // A null config means the editor's default config.
    try (EditorFixture editor = EditorFixture.start("<html><body><p>before</p><p>after</p></body></html>", null)) {
      caretAfter(editor, "before");
      click(editor, "Text Field");
      String html = flat(editor);
      // The caret is after "before", outside any form, so the first field brings a post form of
      // its own with a Submit/Reset paragraph. " ?" accepts the single space that flat leaves
      // where the writer broke a line, and (?i) ignores letter case.
      assertTrue(html, html.matches("(?i).*<p>before</p> ?<form method=\"post\"> ?<p><input type=\"text\" size=\"20\"></p> ?"
          + "<p><input type=\"submit\" value=\"Submit\"><input type=\"reset\" value=\"Reset\"></p> ?</form> ?<p>after</p>.*"));
      for (final String item : ITEMS.split(", ")) {
        click(editor, item);
      }
      // The caret is still inside the new form, so the check requires that Insert Form adds none:
      // one form splits the HTML into 2 pieces.
      click(editor, "Insert Form");
      html = flat(editor);
      assertEquals(html, 2, html.split("<form").length);
      // The inserted fields follow the first text field in its paragraph, in ITEMS order, so the
      // first two inputs are the text field from the start and the one from ITEMS.
      assertTrue(html, html.matches("(?i).*<p><input type=\"text\" size=\"20\"><input type=\"text\" size=\"20\"><input type=\"password\" size=\"20\">"
          + "<input type=\"hidden\"><input type=\"file\" size=\"20\"><textarea cols=\"20\" rows=\"2\"></textarea><select size=\"1\"></select>"
          + "<input type=\"checkbox\"><input type=\"radio\"><input type=\"button\" value=\"Button\"><input type=\"submit\" value=\"Submit\">"
          + "<input type=\"reset\" value=\"Reset\"><input type=\"image\"></p>.*"));
    }
  }

  @Test
  public void formAndFieldPropertiesChangeTheHtmlAndWhatTheFieldsShow() throws Exception {
    final String page = "<html><body><form action=\"old\"><p><input type=\"text\" name=\"t\"><select name=\"s\"></select></p></form></body></html>";
    try (EditorFixture editor = EditorFixture.start(page, null)) {
      // Input 0 lies inside the form, so putting the caret at its start is what enables Form
      // Properties.
      caretAt(editor, field(editor, "input", 0));
      final JMenuItem formProperties = editor.find("Form Properties...", JMenuItem.class);
      assertTrue(editor.onEdt(formProperties::isEnabled));
      later(formProperties::doClick);
      final JDialog form = await("Form Properties");
      // The assertions below show that the dialog's text fields are filled in order, with the name
      // first and then the action.
      fill(form, "contact", "http://example.com/send");
      // The predicate accepts any box, so the dialog's first combo box is taken as the method.
      final JComboBox<?> method = first(form, JComboBox.class, box -> true);
      editor.onEdt(() -> {
        method.setSelectedItem("GET");
        return null;
      });
      press(form, "OK");
      closed();

      // Name, value and size, in the order the dialog lists its text fields.
      fieldProperties(editor, field(editor, "input", 0), "Text Field Properties", "user", "abc", "30");
      final JDialog select = openFieldProperties(editor, field(editor, "select", 0), "Selection List Properties");
      final JTable options = first(select, JTable.class, table -> true);
      for (final String label : new String[] {"one", "two", "three"}) {
        // Add appends an empty row, so the last row is the one filled next.
        press(select, "Add");
        editor.onEdt(() -> {
          final int row = options.getRowCount() - 1;
          // The label is committed through the cell editor, as typing would do it, while the value
          // and selected columns are set directly.
          options.editCellAt(row, 0);
          ((JTextField) options.getEditorComponent()).setText(label);
          options.getCellEditor().stopCellEditing();
          options.setValueAt(String.valueOf(row + 1), row, 1);
          // Rows count from 0, so only row 1 ("two", value "2") is marked selected.
          options.setValueAt(row == 1, row, 2);
          return null;
        });
      }
      press(select, "OK");
      closed();

      final String html = flat(editor);
      // Each lookahead checks one attribute whatever the order; the method is matched as "get"
      // through (?i).
      assertTrue(html, html.matches("(?i).*<form (?=[^>]*name=\"contact\")(?=[^>]*action=\"http://example.com/send\")(?=[^>]*method=\"get\")[^>]*>.*"));
      assertTrue(html, html.matches(".*<input (?=[^>]*name=\"user\")(?=[^>]*value=\"abc\")(?=[^>]*size=\"30\")[^>]*>.*"));
      assertTrue(html, html.contains("<option value=\"1\">one</option><option value=\"2\" selected=\"selected\">two</option><option value=\"3\">three</option>"));
      // The field's model is the Document its control shows, so the new value appears without
      // reloading the page.
      assertEquals("abc", text((Document) model(field(editor, "input", 0))));
      assertEquals("two", String.valueOf(((ComboBoxModel<?>) model(field(editor, "select", 0))).getSelectedItem()));
    }
  }

  @Test
  public void checkingARadioUnchecksTheOthersOfItsGroupInItsFormOnly() throws Exception {
    // The two radios are named g and G, and each form holds both.
    final String radios = "<input type=\"radio\" name=\"g\" value=\"a\" checked><input type=\"radio\" name=\"G\" value=\"b\">";
    final String page = "<html><body><form><p>" + radios + "</p></form><form><p>" + radios + "</p></form></body></html>";
    try (EditorFixture editor = EditorFixture.start(page, null)) {
      final JDialog radio = openFieldProperties(editor, field(editor, "input", 1), "Radio Button Properties");
      final JCheckBox checked = first(radio, JCheckBox.class, box -> true);
      editor.onEdt(() -> {
        checked.setSelected(true);
        return null;
      });
      press(radio, "OK");
      closed();
      // Checking input 1 (G, first form) unchecks input 0 (g, same form), so the names are treated
      // as one group. Inputs 2 and 3 in the second form keep their loaded state.
      final boolean[] expected = {false, true, true, false};
      for (int i = 0; i < expected.length; i++) {
        final Element input = field(editor, "input", i);
        assertEquals("radio " + i, expected[i], editor.onEdt(() -> input.getAttributes().isDefined(HTML.Attribute.CHECKED)));
        // Only the first form's controls are checked for what they show.
        if (i < 2) {
          assertEquals("radio " + i + " shown", expected[i], ((JToggleButton.ToggleButtonModel) model(input)).isSelected());
        }
      }
      // One undo step takes the change back.
      editor.onEdt(() -> {
        editor.bean().getEventBroadcaster().broadcastSimpleEvent(3);
        return null;
      });
      final Element first = field(editor, "input", 0);
      final Element second = field(editor, "input", 1);
      // After the undo the first form is back as it was loaded: a checked, b not.
      assertTrue(editor.onEdt(() -> first.getAttributes().isDefined(HTML.Attribute.CHECKED)));
      assertFalse(editor.onEdt(() -> second.getAttributes().isDefined(HTML.Attribute.CHECKED)));
    }
  }

  @Test
  public void fieldPropertiesEditTheFieldWhoseDialogOpens() throws Exception {
    final String page = "<html><body><form><p><select name=\"s\"><option>one</option><option>two</option></select>"
        + "<input type=\"hidden\" name=\"h\"></p></form></body></html>";
    try (EditorFixture editor = EditorFixture.start(page, null)) {
      // A click on the right half of the select leaves the caret after it (backward bias), at the hidden field.
      final Element hidden = field(editor, "input", 0);
      final JMenuItem item = editor.find("Field Properties...", JMenuItem.class);
      // Just after the last field there is no field to edit.
      editor.onEdt(() -> {
        ((CaretExtended) editor.bean().getContext().getDocument().getCaret()).setDot(hidden.getEndOffset(), Position.Bias.Backward);
        return null;
      });
      assertFalse(editor.onEdt(item::isEnabled));
      editor.onEdt(() -> {
        ((CaretExtended) editor.bean().getContext().getDocument().getCaret()).setDot(hidden.getStartOffset(), Position.Bias.Backward);
        return null;
      });
      later(item::doClick);
      final JDialog dialog = await("Hidden Field Properties");
      fill(dialog, "token", "abc");
      press(dialog, "OK");
      closed();
      final Element input = field(editor, "input", 0);
      assertEquals("token abc", editor.onEdt(() -> input.getAttributes().getAttribute(HTML.Attribute.NAME) + " "
          + input.getAttributes().getAttribute(HTML.Attribute.VALUE)));
      // The select kept its name and both options, so the edit went to the hidden field only.
      assertTrue(flat(editor), flat(editor).matches(".*<select name=\"s\">.*two</option></select>.*"));
    }
  }

  @Test
  public void aLoadedPagesFieldsShowWhatItsHtmlSays() throws Exception {
    final String page = "<html><body><form><p><input type=\"radio\" name=\"g\"><input type=\"radio\" name=\"g\" checked>"
        + "<input type=\"checkbox\" name=\"c\" checked><input type=\"checkbox\" name=\"d\"><input type=\"text\" name=\"t\" value=\"typed\">"
        + "<select name=\"s\"><option>one</option><option selected>two</option></select>"
        + "<textarea name=\"a\">Some text</textarea><input type=\"button\" value=\"Go\"></p></form></body></html>";
    try (EditorFixture editor = EditorFixture.start(page, null)) {
      final List<Boolean> toggles = new ArrayList<Boolean>();
      // Inputs 0 to 3 are the two radios and the two check boxes, and their models are
      // ToggleButtonModels.
      for (int i = 0; i < 4; i++) {
        toggles.add(((JToggleButton.ToggleButtonModel) model(field(editor, "input", i))).isSelected());
      }
      // These follow the checked attributes: the second radio and the first check box.
      assertEquals(List.of(false, true, true, false), toggles);
      assertEquals("typed", text((Document) model(field(editor, "input", 4))));
      assertEquals("two", String.valueOf(((ComboBoxModel<?>) model(field(editor, "select", 0))).getSelectedItem()));
      assertEquals("Some text", text((Document) model(field(editor, "textarea", 0))));
      // a plain button shows, as wide as its label
      final Element button = field(editor, "input", 5);
      final JTextComponent pane = editor.bean().getContext().getDocument();
      // The gap of more than 10 pixels between the view positions of the button's start and end
      // offsets shows that it is drawn with a width.
      assertTrue(editor.onEdt(() -> pane.modelToView(button.getEndOffset()).x - pane.modelToView(button.getStartOffset()).x > 10));
    }
  }

  @Test
  public void aLoadedSelectWithNoSelectedOptionIsWrittenWithNone() throws Exception {
    final String select = "<select name=\"s\"><option>one</option><option>two</option></select>";
    try (EditorFixture editor = EditorFixture.start("<html><body><form><p>" + select + "</p></form></body></html>", null)) {
      // The original markup is found as it was, so no option gains a selected attribute on
      // writing.
      assertTrue(flat(editor), flat(editor).contains(select));
    }
  }

  @Test
  public void theSpacesBetweenFieldsThatStartAParagraphAreKept() throws Exception {
    final String fields = "<p><input type=\"text\" name=\"a\"> <input type=\"text\" name=\"b\"> text</p>";
    try (EditorFixture editor = EditorFixture.start("<html><body><form>" + fields + "</form></body></html>", null)) {
      // Both the space between the fields and the space before "text" must survive reading and
      // writing.
      assertTrue(flat(editor), flat(editor).contains(fields));
    }
  }

  /** Opens Field Properties at the field, fills the dialog's fields and presses OK. */
  private static void fieldProperties(final EditorFixture editor, final Element field, final String title, final String... texts) throws Exception {
    final JDialog dialog = openFieldProperties(editor, field, title);
    fill(dialog, texts);
    press(dialog, "OK");
    closed();
  }

  private static JDialog openFieldProperties(final EditorFixture editor, final Element field, final String title) throws Exception {
    caretAt(editor, field);
    final JMenuItem item = editor.find("Field Properties...", JMenuItem.class);
    // A disabled item fails here at once instead of letting await time out.
    assertTrue(editor.onEdt(item::isEnabled));
    later(item::doClick);
    return await(title);
  }

  private static void click(final EditorFixture editor, final String item) throws Exception {
    final JMenuItem found = editor.find(item, JMenuItem.class);
    editor.onEdt(() -> {
      found.doClick();
      return null;
    });
  }

  private static void caretAfter(final EditorFixture editor, final String word) throws Exception {
    editor.onEdt(() -> {
      final Document document = editor.bean().getContext().getDocument().getDocument();
      // The word is searched in the document's plain text, so its offset is a model position.
      editor.bean().getContext().getDocument().setCaretPosition(text(document).indexOf(word) + word.length());
      return null;
    });
  }

  private static void caretAt(final EditorFixture editor, final Element field) throws Exception {
    editor.onEdt(() -> {
      editor.bean().getContext().getDocument().setCaretPosition(field.getStartOffset());
      return null;
    });
  }

  /** The index-th element of the tag in the document. */
  private static Element field(final EditorFixture editor, final String tag, final int index) throws Exception {
    return editor.onEdt(() -> {
      final ElementIterator elements = new ElementIterator(editor.bean().getContext().getDocument().getDocument());
      int seen = 0;
      for (Element e = elements.next(); e != null; e = elements.next()) {
        // NameAttribute holds a tag whose text is compared. seen is counted up only for elements
        // of that tag, so index 0 is the first in document order.
        if (tag.equals(String.valueOf(e.getAttributes().getAttribute(StyleConstants.NameAttribute))) && seen++ == index) {
          return e;
        }
      }
      throw new AssertionError("No " + tag + " " + index);
    });
  }

  /** The model the design view's control of the field shows. */
  private static Object model(final Element field) {
    // The design view's form controls keep their model under ModelAttribute.
    return field.getAttributes().getAttribute(StyleConstants.ModelAttribute);
  }

  private static String text(final Document document) throws Exception {
    return document.getText(0, document.getLength());
  }

  private static String flat(final EditorFixture editor) {
    // Reads the whole written HTML, not just the body.
    return editor.bean().getDocument().replaceAll("\\s+", " ");
  }
}
