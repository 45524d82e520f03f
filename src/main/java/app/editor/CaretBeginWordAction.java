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
 * An action that moves the caret to the beginning of the word it is currently
 * in.
 */
public final class CaretBeginWordAction extends CaretAction {
	/**
	 * Default constructor.
	 */
	public CaretBeginWordAction() {
		// No selection flag is passed, so this move always collapses any selection.
		super(DefaultEditorKit.beginWordAction, false);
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
			final int beginWordOffset = findWordStart(textComponent, textComponent.getCaretPosition());
			moveCaretTo(textComponent, beginWordOffset);
		} catch (final BadLocationException ble) {
			UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
		}
	}

	/**
	 * Finds the start of the current word from the perspective of the given
	 * {@code offset} in the given {@code textComponent}.
	 * 
	 * @param textComponent
	 *            The component in which to find the start of a word.
	 * @param offset
	 *            The offset to use as the start position that is used to find
	 *            the beginning of the word.
	 * @return The start offset of the current word.
	 */
	public static int findWordStart(final JTextComponent textComponent, final int offset) throws BadLocationException {
		final Document doc = textComponent.getDocument();
		int wordPosition = offset;
		final Element line = Utilities.getParagraphElement(textComponent, offset);
		if (line == null) {
			throw new BadLocationException("No word at " + offset, offset);
		}

		final int lineStart = line.getStartOffset();
		// A paragraph's end offset can run past the document length because of Swing's implied
		// trailing newline, so it is clamped before getText.
		final int lineLength = Math.min(line.getEndOffset(), doc.getLength()) - lineStart;
		final String lineText = doc.getText(lineStart, lineLength);
		if (lineText != null && !lineText.isEmpty()) {
			// Pad with space so that the final word is returned correctly.
			final String text = lineText + ' ';
			final BreakIterator breaker = BreakIterator.getWordInstance(textComponent.getLocale());
			breaker.setText(text);
			int textOffset = offset - lineStart;
			if (textOffset >= text.length()) {
				// We're right at the end. So do the same as the end-word.
				textOffset = text.length() - 1;
			} else if (textOffset > 0 && textOffset < text.length() - 1) {
				// Example: in "ab cd" with the caret on 'c' (3), stepping to 4 makes preceding()
				// return 3, the start of this word. Without the step it would return 2, the
				// previous break.
				if (text.charAt(textOffset - 1) == ' ' && text.charAt(textOffset) != ' ') {
					// We are already at the start of a word.
					textOffset++;
				}
			}

			final int begin = breaker.preceding(textOffset);
			// A break at the padding space is not a word start, so the position stays at the
			// original offset.
			if (begin != text.length() - 1) {
				// DONE means there is no break before textOffset, e.g. at offset 0, so the line
				// start is used.
				if (begin == BreakIterator.DONE) {
					wordPosition = lineStart;
				} else {
					wordPosition = lineStart + begin;
				}
			}
		}

		// The result never exceeds the document length.
		return Math.min(wordPosition, doc.getLength());
	}
}
