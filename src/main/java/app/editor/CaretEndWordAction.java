package app.editor;

import java.text.BreakIterator;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the end of the current or next word.
 */
public final class CaretEndWordAction extends CaretAction {
	/**
	 * Default constructor.
	 * 
	 * @param select
	 *            Whether this moves should extend the selection.
	 */
	public CaretEndWordAction(final boolean select) {
		super(DefaultEditorKit.endWordAction, select);
	}

	/**
	 * @see CaretAction#performOn(java.lang.Object)
	 */
	@Override
	protected final void performOn(final Object obj) {
		if (!(obj instanceof JTextComponent)) {
			return;
		}

		final JTextComponent textComponent = (JTextComponent) obj;
		try {
			final int endWordOffset = findWordEnd(textComponent, textComponent.getCaretPosition());
			moveCaretTo(textComponent, endWordOffset);
		} catch (final BadLocationException ble) {
			UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
		}
	}

	/**
	 * Finds the end of the current word from the perspective of the given
	 * {@code offset} in the given {@code textComponent}.
	 * 
	 * @param textComponent
	 *            The component in which to find the end of a word.
	 * @param offset
	 *            The offset to use as the start position that is used to find
	 *            the end of the word.
	 * @return The end offset of the current word.
	 */
	public static int findWordEnd(final JTextComponent textComponent, final int offset) throws BadLocationException {
		final Document doc = textComponent.getDocument();
		final Element line = Utilities.getParagraphElement(textComponent, offset);
		// A null paragraph becomes a BadLocationException, which performOn turns into error
		// feedback.
		if (line == null) {
			throw new BadLocationException("No word at " + offset, offset);
		}

		final int lineStart = line.getStartOffset();
		// A paragraph's end offset can exceed the document length because of the implied trailing
		// newline, so it is clamped before getText.
		final int lineLength = Math.min(line.getEndOffset(), doc.getLength()) - lineStart;
		final String lineText = doc.getText(lineStart, lineLength);
		if (lineText != null && !lineText.isEmpty()) {
			final BreakIterator breaker = BreakIterator.getWordInstance(textComponent.getLocale());
			breaker.setText(lineText);
			int textOffset = offset - lineStart;
			if (textOffset >= breaker.last()) {
				// We're right at the end, so we have to be careful
				// not to go back to the start.
				textOffset = breaker.last() - 1;
			} else if (textOffset > 0 && lineText.charAt(textOffset) == ' ' && lineText.charAt(textOffset - 1) != ' ') {
				// we are at the start of a word, go back by 1.
				textOffset--;
			}

			final int end = breaker.following(textOffset);
			// getEndOffset() - 1 is the position before the paragraph's terminating newline.
			if (end == BreakIterator.DONE || end == breaker.last()) {
				// We've reached the end of the line, or we're at the start
				// of the last word. Go to line end.
				return line.getEndOffset() - 1;
			}

			return lineStart + end;
		}

		// An empty line leaves the caret where it is.
		return offset;
	}
}
