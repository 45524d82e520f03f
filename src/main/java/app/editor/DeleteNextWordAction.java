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
 * Deletes the next word.
 */
public class DeleteNextWordAction extends TextAction {
	/**
	 * The Commons Logging logger.
	 */
	private static final Log log = LogFactory.getLog(DeleteNextWordAction.class);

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
	 * The logic to locate the next word's start.
	 */
	private final WordLocator wordBoundary = new NextWordLocator();

	/**
	 * Creates a new DeleteNextWordAction with the specified name.
	 * 
	 * @param name
	 *            the name of the action
	 * @param editorArg
	 *            the live editor that the action will activate on
	 */
	public DeleteNextWordAction(final String name, final EditorPane editorArg) {
		super(name);
		editor = editorArg;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final EditDocument document = editor.getEditorDocument();
		// Works from the selection end; an existing selection is not removed as a whole.
		offset = editor.getSelectionEnd();
		paragraph = document.getParagraphElement(offset);

		boolean removeOk = true;
		// If we're at the end of the paragraph, continue in the next paragraph.
		if (offset == paragraph.getEndOffset() - 1) {
			// Move the caret to the start of the next paragraph
			// and step the offset back by one.
			int paranOffset = paragraph.getEndOffset();
			// In the last paragraph there is nothing to join, so the action returns without
			// feedback.
			// Nor is a paragraph joined into or out of a table.
			if (paranOffset >= ElementUtils.getRootElement(document).getEndOffset()
					|| !DeleteNextAction.sameTable(document, offset, paranOffset)) {
				removeOk = false;
			} else {
				paragraph = document.getParagraphElement(paranOffset);

				offset = paragraph.getStartOffset();
				editor.setSelectionStart(offset);
				editor.setSelectionEnd(offset);
				// This restores the original offset, since the next start minus one equals the old
				// paragraph's end minus one. The removal therefore starts at the line break and
				// joins the two paragraphs.
				offset--;
			}
		}

		if (!removeOk) {
			return;
		}

		// With no locator available, nothing is changed; only a debug message is written.
		if (wordBoundary.isAvailable()) {
			int offsetEnd = wordBoundary.locateWord(editor, paragraph, offset);
			try {
				// A true result means the modifier moved the caret, so the caret is set to the
				// range start instead of the range end.
				if (LineBreaks.remove(document, editor.getDocumentModifier(), offset, offsetEnd)) {
					offsetEnd = offset;
				}

				editor.setCaretPosition(offsetEnd);
			} catch (final BadLocationException ble) {
				log.debug("Could not remove previous word from HTMLPane.", ble);
			}
		} else {
			log.debug("Cannot delete previous word.");
		}
	}
}
