/*
 * Shared toggle logic for style actions; subclasses supply matches, apply, remove and getTags.
 * applyFormat stores the editor and then takes one of two paths. For a table selection, the first
 * cell decides the direction and the modifier updates every selected cell. Otherwise it saves the
 * caret, selects the word at the caret when nothing is selected, and then either toggles the input
 * attributes or sends the changed attributes for the selection to the modifier. Afterwards it
 * restores the caret.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public abstract class StyleAction implements Action3 {

    private static final Log LOG = LogFactory.getLog(StyleAction.class);

    /**
     * Set by applyFormat and isActive. getCastDocument reads it, so apply and remove need one of
     * those to have run first.
     */
    protected EditorPane editor;

    protected final EditDocument getCastDocument() {
        return (EditDocument) editor.getDocument();
    }

    public final void applyFormat(DocumentModifier dm, EditorPane editor, Consumer<JTextComponent> after) {
        this.editor = editor;

        CaretExtended caret = (CaretExtended) editor.getCaret();
        // The table path skips word selection and caret restore.
        if (caret.isTableSelection()) {
            // Starts empty, so only the keys written by apply or remove reach the cells.
            MutableAttributeSet mas = new MapAttributeSet();
            Element startCell = (Element) caret.getSelectedCells().iterator().next();
            // The direction comes from the character at the start of the first cell in iteration
            // order only; if it matches, every selected cell is cleared.
            if (matches(((StyledDocument) editor.getDocument()).getCharacterElement(startCell.getStartOffset()).getAttributes())) {
                remove(mas);
            } else {
                apply(mas);
            }
            // Read after apply or remove, as on the text selection path: the keys may follow the choice.
            List<?> tags = getTags();
            try {
                dm.adjustCharacterAttributesForElementSelection(caret.getSelectedCells(), mas, tags);
            } catch (BadLocationException e) {
                LOG.error("Failed to apply formatting to table selection.", e);
            }
        } else {
            // Taken before any word selection, so the restore at the end puts back the user's own
            // caret and selection.
            CaretExtended.Snapshot savedState = caret.getSnapshot();
            boolean spaceHit = false;
            try {
                int pos = editor.getCaretPosition();
                // If reading the character fails, the exception is logged and spaceHit stays
                // false, so the word-selection step still runs.
                if (pos > editor.getDocument().getLength()) {
                    pos = editor.getDocument().getLength();
                }
                spaceHit = Character.isWhitespace(editor.getText(pos, 1).charAt(0));
            } catch (Exception e) {
                LOG.error("Unable to apply formatting", e);
            }

            // Only an empty selection on a non-whitespace character triggers word selection.
            // Whitespace at the caret means no word, so the input attributes get the change.
            if (editor.getSelectionStart() == editor.getSelectionEnd()
                  && (!spaceHit)) {
                // No explicit selection - select word at insertion point
                SelectWordAction selectAction = new SelectWordAction();
                ActionEvent evt =
                  new ActionEvent(editor, 1,
                  "selectWordAction");
                selectAction.actionPerformed(evt);
            }

            // With no selected text, only the input attributes change, and no document content is
            // touched.
            if (editor.getSelectedText() == null) {

                MutableAttributeSet inpatt = editor.getInputAttributes();
                // Either check is enough to remove: the caret style via isActive, or the pending
                // input attributes via matches.
                if (isActive(editor) || matches(inpatt)) {
                    remove(inpatt);
                    MutableAttributeSet spanAtt = (MutableAttributeSet) inpatt.getAttribute(HTML.Tag.SPAN);
                    // Drop the span attribute if it is left empty.
                    if (spanAtt != null) {
                        // Subclass remove may leave a span with no attributes; such an empty span
                        // is dropped here.
                        if (spanAtt.getAttributeCount() == 0) {
                            inpatt.removeAttribute(HTML.Tag.SPAN);
                        }
                    }
                } else {
                    apply(inpatt);
                }
                editor.requestFocus();
            } else {
                // A fresh set from createAttributes, which subclasses may override; it is empty by
                // default.
                MutableAttributeSet mas = createAttributes(editor);
                // For a selection, the direction comes from isActive alone, which TagToggle
                // overrides to read the input attributes.
                if (isActive(editor)) {
                    remove(mas);
                } else {
                    apply(mas);
                }
                // Read after apply or remove, because TagToggle's key list depends on which of the
                // two ran.
                List<?> tags = getTags();
                int selStart = editor.getSelectionStart();
                int selEnd = editor.getSelectionEnd();
                if (selStart != selEnd) {
                    try {
                        dm.adjustCharacterAttributes(selStart, selEnd, mas, tags);
                    } catch (BadLocationException e) {
                        LOG.error("Failed to apply formatting change.", e);
                    }
                }

                // Runs even if adjusting failed, and before the snapshot is restored.
                after.consume(editor);
                editor.requestFocus();
            }
            // Reached on both the caret and the selection branch, undoing any word selection made
            // above.
            caret.restoreSnapshot(savedState);
        }
    }

    protected MutableAttributeSet createAttributes(EditorPane editor) {
        return AttributeSetFactory.createEmpty();
    }

    // True if the input attributes, applied to the element at the caret, match this style
    protected boolean isActiveAt(EditorPane editor) {
        EditDocument document = (EditDocument) editor.getDocument();
        EditorPane editorPane = editor;
        // The kit's element at the caret; its parent and offsets frame the run tested below.
        Element e = ((LorvoriaEditorKit) editor.getEditorKit()).elementAt(editorPane.getEditorCaret(), editorPane.getEditorDocument());
        EditorStyleSheet styles = (EditorStyleSheet) document.getStyleSheet();
        return document.evaluate(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                AttributeSet filtered = AttributeFilter.filter((AttributeSet) editor.getInputAttributes());
                // The run has e's offsets and parent but carries the filtered input attributes
                // instead of e's own. matches reads it through ViewAttributeSet with the style
                // sheet.
                HTMLDocument.RunElement re = document.new RunElement(e.getParentElement(), filtered, e.getStartOffset(), e.getEndOffset());
                return matches(ViewAttributeSet.create(styles, re));
            }
        });
    }

    // True if the current selection is active (e.g. all bold or italic)
    protected boolean isActive(EditorPane editor) {
        // A null editor counts as inactive and leaves the stored editor unchanged.
        if (editor == null) {
            return false;
        }
        this.editor = editor;
        // Reads getEditorStyle rather than the input attributes; TagToggle overrides this.
        return this.matches(editor.getEditorStyle());
    }

    /**
     * True when attr already carries this style. Every applyFormat path uses it to decide between
     * remove and apply.
     */
    protected abstract boolean matches(AttributeSet attr);

    /**
     * Edits mas in place; receives either the input attributes or a set built for the selection.
     */
    protected abstract void apply(MutableAttributeSet mas);

    protected abstract void remove(MutableAttributeSet mas);

    /**
     * The keys passed to the document modifier together with mas.
     */
    protected abstract List<?> getTags();

    /**
     * Required by Action3; this class holds nothing to release.
     */
    @Override
    public final void finish() {
        // Nothing to do..
    }
}
