/*
 * Edits HTML forms and their fields in the editor pane. Static helpers test whether the caret is
 * inside a form or the selection is on a field, open a property dialog for the form or field, and
 * write the dialog's result back as element attributes. Field editing reads the element's
 * attributes into a map, shows a dialog built from that map, and on confirmation splits the
 * returned map into non-null values to set and keys to remove. Instance methods insert new forms
 * and fields as HTML through the held modifier and pane. A field inserted outside any form is
 * wrapped in a new POST form that ends with a submit and reset button row.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FormEditor {

    /**
     * The five form attributes that are read into the form dialog and passed as the key list when
     * form properties are written back.
     */
    private static final Object[] formAttributes =
            {HTML.Attribute.NAME, HTML.Attribute.TARGET, HTML.Attribute.METHOD, HTML.Attribute.ENCTYPE,
            HTML.Attribute.ACTION};
    /**
     * Tail appended after a new form's opening "<p>". It closes that paragraph, adds a paragraph
     * holding a submit input and a reset input with message-supplied labels, then closes the form.
     */
    private static final String formClosingHtml =
            "</p><p><input type=\"submit\" value=\"" + Messages.getMessage(1298) + "\"><input type=\"reset\" value=\""
            + Messages.getMessage(1300) + "\"></p></form>";
    private static final Log log = LogFactory.getLog(FormEditor.class);
    /**
     * Only the instance insert methods use these two fields; the static edit methods take their
     * pane and modifier as arguments.
     */
    private final DocumentModifier modifier;
    private final EditorPane editorPane;


    public FormEditor(DocumentModifier modifier, EditorPane editorPane) {
        this.modifier = modifier;
        this.editorPane = editorPane;
    }

    /**
     * Walks from the paragraph element at the caret up through each ancestor and returns true at
     * the first whose element name is "form" in any case. Reaching the root without finding one
     * gives false.
     */
    public static boolean isInsideForm(EditorPane editor, HTMLDocument document) {
        for (Element elt = document.getParagraphElement(editor.getCaretPosition()); elt != null;
                elt = elt.getParentElement()) {
            if ("form".equalsIgnoreCase(elt.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the character element at the selection start, not its ancestors, and accepts the
     * names input, select and textarea in any case.
     */
    public static boolean isFormField(EditorPane editor, HTMLDocument document) {
        Element elt = document.getCharacterElement(editor.getSelectionStart());
        String name = elt.getName();
        if ("input".equalsIgnoreCase(name) ||
                "select".equalsIgnoreCase(name) ||
                "textarea".equalsIgnoreCase(name)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the form dialog prefilled from the enclosing form. Only if the dialog is accepted is
     * each non-null returned value copied into a new attribute set and applied to that form. The
     * form is looked up again after the dialog closes; if the caret is not inside one, only an
     * error is logged.
     */
    public static void editFormProperties(EditorPane editor) {
        FormPropertiesDialog dialog =
                new FormPropertiesDialog(JOptionPane.getFrameForComponent(editor), getFormProperties(editor));
        dialog.setVisible(true);
        if (dialog.isAccepted()) {
            Map m = dialog.getProperties();
            Element formElement = findEnclosingForm(editor);
            if (formElement == null) {
                log.error("Unable to find form for set properties.");
            } else {
                MutableAttributeSet attSet = new MapAttributeSet();
                Map.Entry entry;
                Object value;
                for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
                    entry = (Map.Entry) i.next();
                    if ((value = entry.getValue()) != null) {
                        attSet.addAttribute(entry.getKey(), value);
                    }
                }

                EditDocument document = (EditDocument) editor.getDocument();
                // All five form keys are passed along with the set, not just the keys that have
                // values, so keys the dialog returned as null are still listed.
                document.setElementAttributes(formElement, attSet, Arrays.asList(formAttributes));
            }
        }
    }

    /**
     * Copies only those of the five form attributes that the enclosing form defines. With no
     * enclosing form it logs an error and returns an empty map, so the dialog opens blank.
     */
    private static Map<Object, Object> getFormProperties(EditorPane editor) {
        Map<Object, Object> properties = new HashMap<Object, Object>();
        Element formElement = findEnclosingForm(editor);
        if (formElement == null) {
            log.error("Unable to find form for get properties.");
        } else {
            AttributeSet attSet = formElement.getAttributes();
            for (int i = 0; i < formAttributes.length; i++) {
                Object key = formAttributes[i];
                Object value;
                if ((value = attSet.getAttribute(key)) != null) {
                    properties.put(key, value);
                }
            }

        }
        return properties;
    }

    /**
     * Maps the field at the selection start to a type code, opens the dialog for that code, and on
     * confirmation writes the returned map back to the element.
     */
    public static void editFieldProperties(DocumentModifier modifier, EditorPane editor) {
        // The element at the selection start is what gets edited and gives the field type.
        Element elt = editor.getEditorCaret().getStartElement();
        Frame frame = JOptionPane.getFrameForComponent(editor);
        // Stays 0 when the selection is not on a field, or is on an input whose type attribute is
        // missing or not recognised. Code 0 matches no case and ends at the error log below.
        int type = 0;

        HTMLDocument document = (HTMLDocument) editor.getDocument();
        if (isFormField(editor, document)) {
            Element elt1 = document.getCharacterElement(editor.getSelectionStart());
            if ("input".equalsIgnoreCase(elt1.getName())) {
                AttributeSet attributes = elt1.getAttributes();
                if (attributes.getAttribute(HTML.Attribute.TYPE) != null) {
                    String typeAtt = attributes.getAttribute(HTML.Attribute.TYPE).toString();
                    // The comparison ignores case, so type="Password" gives 2 and opens the
                    // text-style dialog with the second title.
                    if ("text".equalsIgnoreCase(typeAtt)) {
                        type = 1;
                    } else if ("password".equalsIgnoreCase(typeAtt)) {
                        type = 2;
                    } else if ("hidden".equalsIgnoreCase(typeAtt)) {
                        type = 3;
                    } else if ("file".equalsIgnoreCase(typeAtt)) {
                        type = 4;
                    } else if ("button".equalsIgnoreCase(typeAtt)) {
                        type = 5;
                    } else if ("submit".equalsIgnoreCase(typeAtt)) {
                        type = 6;
                    } else if ("reset".equalsIgnoreCase(typeAtt)) {
                        type = 7;
                    } else if ("checkbox".equalsIgnoreCase(typeAtt)) {
                        type = 8;
                    } else if ("radio".equalsIgnoreCase(typeAtt)) {
                        type = 9;
                    } else if ("image".equalsIgnoreCase(typeAtt)) {
                        type = 10;
                    }
                }
            } else if ("textarea".equalsIgnoreCase(elt1.getName())) {
                type = 11;
            } else if ("select".equalsIgnoreCase(elt1.getName())) {
                type = 12;
            }
        }

        // Codes 1 to 10 are input types, 11 is textarea and 12 is select. Every handled case
        // returns, so only an unmatched code reaches the log.
        switch (type) {
            case 1: // '\001'
                editTextLikeField(frame, modifier, elt, Messages.getMessage(1273));
                return;

            case 2: // '\002'
                editTextLikeField(frame, modifier, elt, Messages.getMessage(1274));
                return;

            case 3: // '\003'
                // Hidden fields confirm through isAccepted and file fields through isConfirmed; in
                // both cases the dialog's map goes through setFieldProperties.
                HiddenFieldDialog dialog = new HiddenFieldDialog(frame, getFieldProperties(elt));
                dialog.setVisible(true);
                if (dialog.isAccepted()) {
                    setFieldProperties(modifier, elt, dialog.getProperties());
                }
                return;

            case 4: // '\004'
                FileFieldDialog dialog2 = new FileFieldDialog(frame, getFieldProperties(elt));
                dialog2.setVisible(true);
                if (dialog2.isConfirmed()) {
                    setFieldProperties(modifier, elt, dialog2.getProperties());
                }
                return;

            case 5: // '\005'
                editButtonField(frame, modifier, elt, Messages.getMessage(1280));
                return;

            case 6: // '\006'
                editButtonField(frame, modifier, elt, Messages.getMessage(1281));
                return;

            case 7: // '\007'
                editButtonField(frame, modifier, elt, Messages.getMessage(1282));
                return;

            case 8: // '\b'
                editCheckboxField(frame, modifier, elt, Messages.getMessage(1283));
                return;

            case 9: // '\t'
                // A radio button first goes through the checkbox dialog. The rest of this case
                // runs after the dialog closes, whether or not it was confirmed, and reads the
                // element's attributes as they stand at that point.
                Element fieldElement = elt;
                DocumentModifier fieldModifier = modifier;
                editCheckboxField(frame, fieldModifier, fieldElement, Messages.getMessage(1284));
                EditDocument document1 = (EditDocument) fieldElement.getDocument();
                // Without an enclosing form the group is left alone. The matching below also
                // requires each other radio's nearest form ancestor to be this same form element.
                Element formElement = ElementUtils.findAncestor(HTML.Tag.FORM, fieldElement);
                if (formElement != null) {
                    AttributeSet attSet = fieldElement.getAttributes();
                    if (attSet.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.INPUT) {
                        // a checked radio button unchecks the others of its group in the same form
                        if (attSet.isDefined(HTML.Attribute.CHECKED) && attSet.getAttribute(HTML.Attribute.NAME) != null) {
                            String name = (String) attSet.getAttribute(HTML.Attribute.NAME);
                            // Scans every element of the whole document, because group members
                            // need not be siblings. A match needs tag INPUT, a type of exactly
                            // "radio", a name equal ignoring case, a different element and the
                            // same form.
                            ElementIterator itor = new ElementIterator(document1);
                            Element iteratorElement;
                            while ((iteratorElement = itor.next()) != null) {
                                AttributeSet iteratorAttSet = iteratorElement.getAttributes();
                                if (iteratorAttSet.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.INPUT &&
                                        "radio".equals(iteratorAttSet.getAttribute(HTML.Attribute.TYPE)) &&
                                        iteratorAttSet.getAttribute(HTML.Attribute.NAME) != null &&
                                        name.equalsIgnoreCase((String) iteratorAttSet.getAttribute(HTML.Attribute.NAME)) &&
                                        iteratorElement != fieldElement &&
                                        ElementUtils.findAncestor(HTML.Tag.FORM, iteratorElement) == formElement) {
                                    MutableAttributeSet newAttSet = new MapAttributeSet();
                                    List removes = new ArrayList();
                                    removes.add(HTML.Attribute.CHECKED);
                                    // Passes an empty set with CHECKED as the only key to remove,
                                    // so no other attribute of that radio is touched.
                                    fieldModifier.setElementAttributes(iteratorElement, newAttSet, removes);
                                    // The radio as shown (its model) is unchecked too.
                                    Object model = iteratorAttSet.getAttribute(StyleConstants.ModelAttribute);
                                    if (model instanceof JToggleButton.ToggleButtonModel) {
                                        ((JToggleButton.ToggleButtonModel) model).setSelected(false);
                                    }
                                }
                            }

                            return;
                        }
                    } else {
                        // Reached when the edited element's name attribute is not the INPUT tag.
                        log.error("Unable clear checked value for other elements.");
                    }
                }
                return;

            case 10: // '\n'
                EditDocument editDocument = (EditDocument) elt.getDocument();
                // The image dialog also receives the document's base URL as a string.
                ImageFieldDialog dialog3 = new ImageFieldDialog(frame, getFieldProperties(elt), editDocument.getBase().toString());
                applyDialogResult(modifier, elt, dialog3);
                return;

            case 11: // '\013'
                TextAreaDialog dialog1 = new TextAreaDialog(frame, getFieldProperties(elt));
                applyDialogResult(modifier, elt, dialog1);
                return;

            case 12: // '\f'
                SelectFieldDialog dialog4 = new SelectFieldDialog(frame, getFieldProperties(elt));
                applyDialogResult(modifier, elt, dialog4);
                return;
        }
        log.error("Unsupported field type or field not found.");
    }

    /**
     * Copies every attribute name that the element's set enumerates, with no filtering, so the
     * dialog sees the field's whole set. A null or non-field element gives an empty map and an
     * error log.
     */
    private static Map<Object, Object> getFieldProperties(Element element) {
        Map<Object, Object> properties = new HashMap<Object, Object>();
        // need to find the form field first
        if (element != null &&
                isFormFieldElement(element)) {
            AttributeSet attSet = element.getAttributes();
            for (Enumeration e = attSet.getAttributeNames(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object value = attSet.getAttribute(key);
                properties.put(key, value);
            }
        } else {
            log.error("Unable to find form field for get properties.");
        }
        return properties;
    }

    /**
     * Unlike isFormField, this tests the element passed in, and it uses the tag found by
     * ElementUtils rather than the element name.
     */
    private static boolean isFormFieldElement(Element element) {
        HTML.Tag tag = ElementUtils.tagOf(element);
        if (tag == HTML.Tag.INPUT ||
                tag == HTML.Tag.TEXTAREA ||
                tag == HTML.Tag.SELECT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The loop's update step adds each entry's key to removes after the body runs. As a result
     * removes holds every key, while props holds only the non-null values. For example, NAME="q"
     * with VALUE=null gives props NAME="q" and removes holding NAME and VALUE, and both go to the
     * modifier in one call.
     */
    private static void setFieldProperties(DocumentModifier modifier, Element element, Map<?, ?> map) {
        if (element != null &&
                isFormFieldElement(element)) {
            MutableAttributeSet props = new MapAttributeSet();
            List removes = new ArrayList();
            Map.Entry entry;
            Object value;
            for (Iterator itr = map.entrySet().iterator(); itr.hasNext(); removes.add(entry.getKey())) {
                entry = (Map.Entry) itr.next();
                if ((value = entry.getValue()) != null) {
                    props.addAttribute(entry.getKey(), value);
                }
            }

            modifier.setElementAttributes(element, props, removes);
        } else {
            log.error("Unable to find form field for set properties.");
        }
    }

    /**
     * The three edit helpers differ only in their dialog class. Each writes back only when its
     * dialog reports confirmation, and the title sets the text shown for that kind of field.
     */
    private static void editTextLikeField(Frame parentFrame, DocumentModifier modifier, Element element, String title) {
        TextFieldDialog dialog = new TextFieldDialog(parentFrame, getFieldProperties(element), title);
        dialog.setVisible(true);
        if (dialog.isConfirmed()) {
            setFieldProperties(modifier, element, dialog.getProperties());
        }
    }

    private static void editButtonField(Frame parentFrame, DocumentModifier modifier, Element element, String title) {
        ButtonFieldDialog dialog = new ButtonFieldDialog(parentFrame, getFieldProperties(element), title);
        dialog.setVisible(true);
        if (dialog.isConfirmed()) {
            setFieldProperties(modifier, element, dialog.getProperties());
        }
    }

    private static void editCheckboxField(Frame parentFrame, DocumentModifier modifier, Element element, String title) {
        CheckboxFieldDialog dialog = new CheckboxFieldDialog(parentFrame, getFieldProperties(element), title);
        dialog.setVisible(true);
        if (dialog.isConfirmed()) {
            setFieldProperties(modifier, element, dialog.getProperties());
        }
    }

    /**
     * Show the dialog and if applied set the properties for the field.
     */
    private static void applyDialogResult(DocumentModifier modifier, Element element, PropertyDialog dialog) {
        dialog.setVisible(true);
        if (dialog.isApproved()) {
            setFieldProperties(modifier, element, dialog.getProperties());
        }
    }

    /**
     * Every insert method goes through here, using this instance's pane and modifier.
     */
    private void insertHtml(String html) {
        HtmlInserter.insertHtml(editorPane, modifier, html);
    }

    /**
     * Refuses to nest forms: inside a form it logs an error and inserts nothing. Otherwise it
     * inserts a new POST form with an empty first paragraph, followed by the button row.
     */
    public final void insertForm() {
        if (isInsideForm(editorPane, editorPane.getEditorDocument())) {
            log.error("Insert form action failed. Already inside an existing form.");
            return;
        }
        insertHtml("<form method=\"POST\"><p>" + formClosingHtml);
    }

    public final void insertTextField() {
        String fieldHtml = "<input type=\"text\" size=\"20\">";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertPasswordField() {
        String fieldHtml = "<input type=\"password\" size=\"20\">";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertHiddenField() {
        String fieldHtml = "<input type=\"hidden\" >";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertFileField() {
        String fieldHtml = "<input type=\"file\" size=\"20\">";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertButton() {
        String fieldHtml = "<input type=\"button\" value=\"" + Messages.getMessage(1296) + "\">";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertSubmitButton() {
        String fieldHtml = "<input type=\"submit\" value=\"" + Messages.getMessage(1298) + "\">";
        // Passes an empty string for the new-form case because formClosingHtml already adds a
        // submit button and a reset button, so a new form gets one of each rather than two.
        insertField(fieldHtml, "");
    }

    public final void insertResetButton() {
        String fieldHtml = "<input type=\"reset\" value=\"" + Messages.getMessage(1300) + "\">";
        // Empty for the same reason as the submit button: the new form's closing row already holds
        // a reset input.
        insertField(fieldHtml, "");
    }

    public final void insertCheckboxField() {
        String fieldHtml = "<input type=\"checkbox\" >";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertRadioField() {
        String fieldHtml = "<input type=\"radio\" >";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertTextArea() {
        String fieldHtml = "<textarea cols=\"20\" rows=\"2\" ></textarea>";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertSelectField() {
        String fieldHtml = "<select size=\"1\"></select>";
        insertField(fieldHtml, fieldHtml);
    }

    public final void insertImageField() {
        String fieldHtml = "<input type=\"image\" >";
        insertField(fieldHtml, fieldHtml);
    }

    /**
     * Chooses by caret position. Inside a form only fieldHtml is inserted; outside one,
     * newFormFieldHtml goes into the first paragraph of a new POST form closed by formClosingHtml.
     */
    private void insertField(String fieldHtml, String newFormFieldHtml) {
        if (isInsideForm(editorPane, editorPane.getEditorDocument())) {
            insertHtml(fieldHtml);
        } else {
            insertHtml("<form method=\"POST\"><p>" + newFormFieldHtml + formClosingHtml);
        }
    }

    /**
     * Walks up from the caret's paragraph element and stops at the first element whose name
     * attribute is the FORM tag, returning null once it passes the root. Unlike isInsideForm, it
     * compares the tag object rather than the element name, and it reads the document through
     * getStyledDocument.
     */
    private static Element findEnclosingForm(EditorPane editor) {
        Element formElement;
        for (formElement = editor.getStyledDocument().getParagraphElement(editor.getCaretPosition());
                formElement != null &&
                formElement.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.FORM;
                formElement = formElement.getParentElement()) {
            // The body is empty because the loop header does all the work.
            ;
        }
        return formElement;
    }
}
