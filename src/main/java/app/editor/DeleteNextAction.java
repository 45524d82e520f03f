package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;

import java.awt.event.ActionEvent;

import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

/**
 * The default delete action for the HTML Editor Kit.
 */
public class DeleteNextAction extends TextAction {
	/**
	 * The logger for this class.
	 */
	private static final Log log = LogFactory.getLog(DeleteNextAction.class);

	/**
	 * The document modifier used to delete character.
	 */
	private final DocumentModifier modifier;

	private final boolean backward;
	
	/**
	 * Callback invoked when the next or previous element should be removed.
	 */
	private final ThrowingConsumer<Element, BadLocationException> removeCallback = new ThrowingConsumer<Element, BadLocationException>() {
		@Override
		public void consume(final Element e) throws BadLocationException {
			modifier.remove(e);
		}
	};

	/**
	 * Default constructor.
	 * 
	 * @param backward
	 *            Whether this deletes the character before the caret.
	 * @param modifier
	 *            The document modifier used to delete.
	 */
	public DeleteNextAction(final boolean backward, final DocumentModifier modifier) {
		super("delete-next");
		this.modifier = modifier;
		this.backward = backward;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The action must be bound to a JTextPane whose document is an EditDocument.
		final JTextPane pane = (JTextPane) this.getTextComponent(e);
		// Stays true unless a deletion branch ran, so any exception or skipped branch ends in
		// error feedback.
		boolean error = true;
		if ((pane != null) && pane.isEditable()) {
			final Caret caret = pane.getCaret();
			try {
				final EditDocument doc = (EditDocument) pane.getDocument();
				final int startOffset = pane.getSelectionStart();
				final int endOffset = pane.getSelectionEnd();
				if (startOffset != endOffset) {
					// A selection that list items hold to their end goes through the list helper.
					if (!(pane instanceof EditorPane) || !ListHelper.deleteSelectedListItems((EditorPane) pane))
					deleteRange(doc, caret, startOffset, endOffset);
					error = false;
				} else {
					if (backward) {
						// If we're before a table, forget it.
						boolean sameTable = false;
						final EditDocument actualDoc = doc;
						// At the document start there is nothing before the caret, so sameTable
						// stays false and only error feedback results.
						if (startOffset != ElementUtils.findBody(actualDoc).getStartOffset()) {
							// Backspace between different tables, or into or out of a table,
							// deletes nothing. Two positions outside any table compare equal (both
							// null).
							sameTable = sameTable(doc, startOffset, startOffset - 1);
						}

						if (sameTable) {
							deleteEmbedsIfPresent(doc, caret, startOffset);
							error = false;
						}
					}
					// Forward delete at the end of the document only gives error feedback.
					// So does one into or out of a table.
					if (!backward && (startOffset < doc.getLength()) && sameTable(doc, startOffset, startOffset + 1)) {
						deleteEmbedsIfPresent(doc, caret, startOffset);
						error = false;
					}
				}
			} catch (final Exception ex) {
				log.error("Failed to delete character.", ex);
			}
		}

		if (error) {
			final LookAndFeel laf = UIManager.getLookAndFeel();
			laf.provideErrorFeedback(pane);
		}
	}

	private void deleteEmbedsIfPresent(final EditDocument doc, final Caret caret, final int startOffset) throws BadLocationException {
		// An embed next to the caret is removed whole; otherwise one character is removed, or two
		// for a surrogate pair.
		final int where = backward ? startOffset - 1 : startOffset + 1;
		final Optional<Element> embedAnchor = MediaElements.findEmbedAncestor(doc.getCharacterElement(where));
		embedAnchor.consumeThrowing(removeCallback);
		if (!embedAnchor.isPresent()) {
			// Going backward, the pair check starts at startOffset - 2 so a surrogate pair before
			// the caret is removed whole. Example: a pair at 8 and 9 with the caret at 10 gives
			// start 8.
			final int start = backward ? startOffset - charLengthAt(doc, startOffset - 2) : startOffset;
			final int end = backward ? startOffset : startOffset + charLengthAt(doc, startOffset);
			
			deleteRange(doc, caret, start, end);
		}
	}
	
	/** Whether the paragraphs at the two offsets are in the same table, or both in none. */
	static boolean sameTable(final EditDocument doc, final int offset, final int other) {
		return ElementUtils.findAncestor(HTML.Tag.TABLE, doc.getParagraphElement(offset))
				== ElementUtils.findAncestor(HTML.Tag.TABLE, doc.getParagraphElement(other));
	}

	private static int charLengthAt(EditDocument doc, int offset) throws BadLocationException {
		int length = 1;
		// Only offsets that leave room for a 2-char read inside the document are checked; offsets
		// 0, 1 and the last two always count as length 1.
		if (offset > 1 && offset < doc.getLength() - 1) {
			final String around = doc.getText(offset, 2);
			final char atOffset = around.charAt(0);
			final char afterOffset = around.charAt(1);
			// A high surrogate (D800-DBFF) followed by a low surrogate (DC00-DFFF) is one code
			// point stored as two chars.
			length = atOffset >= 0xd800 && atOffset <= 0xdbff && afterOffset >= 0xdc00 && afterOffset <= '\udfff' ? 2 : 1; 
		}
		
		return length;
	}

	/**
	 * Deletes the region, using the appropriate caret position.
	 * 
	 * @param doc
	 *            The document to modify.
	 * @param caret
	 *            The user's caret in the document.
	 * @param startOffset
	 *            The start offset of the region to remove.
	 * @param endOffset
	 *            The end offset of the region to remove.
	 * @throws BadLocationException
	 *             If one of the offsets is invalid.
	 */
	private void deleteRange(final EditDocument doc, final Caret caret, final int startOffset, final int endOffset)
			throws BadLocationException {
		final ThrowingRunnable<BadLocationException> regionDelete = new ThrowingRunnable<BadLocationException>() {
			@Override
			public void run() throws BadLocationException {
				// The offsets are put in order, so a reversed pair removes the same region.
				final int end = Math.max(startOffset, endOffset);
				final int start = Math.min(startOffset, endOffset);
				// a removed line break needs its surrounding structure fixed
				final boolean caretWasMoved = LineBreaks.remove(doc, modifier, start, end);

				// Backward deletion always puts the caret at the region start. Forward deletion
				// moves it only if the modifier has not already done so.
				if (backward) {
					caret.setDot(start);
				} else {
					if (!caretWasMoved) {
						caret.setDot(end);
					}
				}
			}
		};
		// Inside a running update the removal happens directly. Otherwise it happens only if both
		// edges are editable and neither edge is an embed; if not, nothing is removed and no
		// feedback is given.
		if (doc.isUpdating()) {
			regionDelete.run();
		} else {
			if (ContentEditables.isEditable(doc, startOffset) && ContentEditables.isEditable(doc, endOffset)
					&& !MediaElements.isEmbedAt(doc, startOffset) && !MediaElements.isEmbedAt(doc, endOffset)) {
				log.debug("Allowing delete in a disabled document, the edges of the selection are editable");
				doc.runUpdate(regionDelete);
			}
		}
	}
}
