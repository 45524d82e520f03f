/*
 * Handles the form events 383 to 386, and only while the editor is in design mode. It marks the
 * event handled, runs the command through runUndoable so that it makes a single undo step, and
 * then gives the focus back to the text pane. Inside that step it builds a FormEditor on the
 * document modifier and the pane. It then inserts a form, edits the form's or the field's
 * properties, or inserts the field kind carried as extra int. When a form or a field is inserted
 * outside any form, the caret is then moved into the new form.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.mode.EditorMode;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/** Carries out the form commands of the menus (FormActionProvider) through FormEditor, one undo step each. */
public final class FormCommands implements EventListener {
  static final int INSERT_FORM = 383;
  /** Extra int: the kind of field, one of the FIELD_ constants. */
  static final int INSERT_FIELD = 384;
  static final int FORM_PROPERTIES = 385;
  static final int FIELD_PROPERTIES = 386;

  /**
   * The field kinds follow the order of FormActionProvider's FIELDS, which turns a list position
   * into a kind.
   */
  static final int FIELD_TEXT = 1;
  static final int FIELD_PASSWORD = 2;
  static final int FIELD_HIDDEN = 3;
  static final int FIELD_FILE = 4;
  static final int FIELD_BUTTON = 5;
  static final int FIELD_SUBMIT = 6;
  static final int FIELD_RESET = 7;
  static final int FIELD_CHECKBOX = 8;
  static final int FIELD_RADIO = 9;
  static final int FIELD_IMAGE = 10;
  static final int FIELD_TEXTAREA = 11;
  static final int FIELD_SELECT = 12;

  private final EditorPaneHandle editor;

  private FormCommands(final EditorPaneHandle editor) {
    this.editor = editor;
  }

  public static EventListener createListener(final EditorPaneHandle editor) {
    return new FormCommands(editor);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    // For any other id, or for any id outside design mode, the method returns and the event stays
    // unhandled.
    if (id < INSERT_FORM || id > FIELD_PROPERTIES || editor.getEditorMode() != EditorMode.DESIGN) {
      return;
    }
    event.setHandled(true);
    editor.runUndoable(new SideEffect() {
      @Override
      public void runEffect() {
        run(id, event.getExtraInt());
      }
    });
    editor.getTextPane().requestFocusInWindow();
  }

  private void run(final int id, final int kind) {
    final EditorPane pane = editor.getTextPane();
    final FormEditor forms = new FormEditor(editor.getDocumentModifier(), pane);
    // These are read before the change, so they describe the caret's place as the user left it.
    final boolean inForm = FormEditor.isInsideForm(pane, pane.getEditorDocument());
    final int paragraph = pane.getEditorDocument().getParagraphElement(pane.getSelectionStart()).getStartOffset();
    if (id == INSERT_FORM) {
      forms.insertForm();
    } else if (id == FORM_PROPERTIES) {
      FormEditor.editFormProperties(pane);
    } else if (id == FIELD_PROPERTIES) {
      FormEditor.editFieldProperties(editor.getDocumentModifier(), pane);
    } else {
      // Only INSERT_FIELD gets here, since the guard lets in just the four ids.
      insertField(forms, kind);
    }
    if (!inForm && (id == INSERT_FORM || id == INSERT_FIELD)) {
      caretIntoNewForm(pane, paragraph);
    }
  }

  /**
   * A new form goes in at or after the paragraph of the caret; the caret then goes to the end of
   * its first paragraph (after the field, or into the empty one), where the next field belongs.
   */
  private static void caretIntoNewForm(final EditorPane pane, final int paragraph) {
    final ElementIterator elements = new ElementIterator(pane.getDocument());
    for (Element e = elements.next(); e != null; e = elements.next()) {
      // HTML.Tag constants are shared instances, so == finds form elements. The first form in
      // document order that starts at or after the paragraph is taken.
      if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.FORM && e.getStartOffset() >= paragraph) {
        // End offsets are exclusive and include the paragraph's closing newline. So a first
        // paragraph that ends at 15 puts the caret at 14, just before that newline.
        pane.setCaretPosition(e.getElement(0).getEndOffset() - 1);
        return;
      }
    }
  }

  private static void insertField(final FormEditor forms, final int kind) {
    switch (kind) {
      case FIELD_TEXT:
        forms.insertTextField();
        break;
      case FIELD_PASSWORD:
        forms.insertPasswordField();
        break;
      case FIELD_HIDDEN:
        forms.insertHiddenField();
        break;
      case FIELD_FILE:
        forms.insertFileField();
        break;
      case FIELD_BUTTON:
        forms.insertButton();
        break;
      case FIELD_SUBMIT:
        forms.insertSubmitButton();
        break;
      case FIELD_RESET:
        forms.insertResetButton();
        break;
      case FIELD_CHECKBOX:
        forms.insertCheckboxField();
        break;
      case FIELD_RADIO:
        forms.insertRadioField();
        break;
      case FIELD_IMAGE:
        forms.insertImageField();
        break;
      case FIELD_TEXTAREA:
        forms.insertTextArea();
        break;
      case FIELD_SELECT:
        forms.insertSelectField();
        break;
      // Kinds outside 1 to 12 insert nothing.
      default:
        break;
    }
  }
}
