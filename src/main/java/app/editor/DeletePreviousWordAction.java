package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.TextAction;

/**
 * Deletes the previous word.
 */
public class DeletePreviousWordAction extends TextAction {
	/**
	 * The Commons Logging logger.
	 */
	private static final Log log = LogFactory.getLog(DeletePreviousWordAction.class);

	/**
	 * The HTML editor that this action applies to.
	 */
	private final EditorPane editor;

	/**
	 * The containing paragraph.
	 */
	private Element paragraph;

	/**
	 * The index of the word start.
	 */
	private int offset;

	/**
	 * The logic to locate the previous word's start.
	 */
	private final WordLocator wordBoundary = new PrevWordLocator();

	/**
	 * Creates a new DeletePreviousWordAction with the specified name.
	 * 
	 * @param name
	 *            the name of the action
	 * @param editorArg
	 *            the live editor that the action will activate on
	 */
	public DeletePreviousWordAction(final String name, final EditorPane editorArg) {
		super(name);
		editor = editorArg;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final EditDocument document = editor.getEditorDocument();
		// Works from the selection start; an existing selection is not removed as a whole.
		offset = editor.getSelectionStart();
		paragraph = document.getParagraphElement(offset);

		boolean continueDelete = true;
		// If we're at the beginning of the paragraph we need to
		// move to the previous paragraph for word selection
		if (offset == paragraph.getStartOffset()) {
			// Select the end of the previous paragraph.
			int paranOffset = paragraph.getStartOffset() - 1;
			// In the body's first paragraph there is nothing before it (the head stays), so the
			// action returns without feedback.
			// Nor is a paragraph joined into or out of a table.
			if (paranOffset < ElementUtils.findBody(document).getStartOffset()
					|| !DeleteNextAction.sameTable(document, offset, paranOffset)) {
				continueDelete = false;
			} else {
				paragraph = document.getParagraphElement(paranOffset);
				// End offsets are exclusive, so this is one past the previous paragraph's line
				// break. The removed range therefore includes the break and joins the paragraphs.
				offset = paragraph.getEndOffset();
				editor.setSelectionStart(offset);
				editor.setSelectionEnd(offset);
			}
		}

		if (!continueDelete) {
			return;
		}

		if (wordBoundary.isAvailable()) {
			// The word start is looked up in the previous paragraph when the caret was at a
			// paragraph start.
			final int offsetStart = wordBoundary.locateWord(editor, paragraph, offset);
			try {
				// The modifier's result is ignored here; the caret always goes to the word start.
				LineBreaks.remove(document, editor.getDocumentModifier(), offsetStart, offset);
				editor.setCaretPosition(offsetStart);
			} catch (final BadLocationException ble) {
				log.debug("Could not remove previous word from HTMLPane.", ble);
			}
		} else {
			log.debug("Cannot delete previous word.");
		}
	}
}
