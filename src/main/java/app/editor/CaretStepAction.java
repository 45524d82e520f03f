package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

public final class CaretStepAction extends TextAction {
	private final boolean forward;

	/**
	 * Default constructor.
	 * 
	 * @param name
	 *            The name of the action.
	 * @param forward
	 *            Whether the caret steps forward or backward.
	 */
	public CaretStepAction(final String name, final boolean forward) {
		super(name);
		this.forward = forward;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		final JTextComponent textComponent = getTextComponent(e);
		if (null == textComponent) {
			return;
		}
		final Caret c = textComponent.getCaret();

		// Only a CaretExtended tracks elements and a previous offset. Other carets are left where
		// they are.
		if (!(c instanceof CaretExtended)) {
			return;
		}
		final CaretExtended caret = (CaretExtended) c;
		final Element startLine = caret.currentElement();
		int dot = caret.getDot();
		int oldDot;
		Element currentElement;
		// Steps one offset at a time while still in the starting element or an IMPLIED element.
		// Stops at a CONTENT element, when the caret refuses to move, or when dot reaches 0.
		do {
			if (forward) {
				dot++;
			} else {
				dot--;
			}
			oldDot = caret.getDot();
			// The previous offset is recorded before each single step, not once for the whole
			// move.
			caret.setPreviousOffset(caret.getDot());
			caret.setDot(dot);
			// stop when the caret did not move (end of the document) or it reached real content
		} while (oldDot != caret.getDot()
				&& ((currentElement = caret.currentElement()) == startLine
						|| currentElement.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED)
				&& dot > 0
				&& currentElement.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.CONTENT);
	}
}
