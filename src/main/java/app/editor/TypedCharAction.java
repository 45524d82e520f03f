package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML.Tag;

/**
 * The action when a character has been added to the Editor.
 */
public class TypedCharAction extends TextAction {
	/**
	 * The logger for this class.
	 */
	private static final Log log = LogFactory.getLog(TypedCharAction.class);

	/**
	 * The associated editor.
	 */
	private final Editor editor;

	/**
	 * Creates a new instance of {@code TypedCharAction}.
	 * 
	 * @param editorArg
	 *            the associated editor
	 */
	public TypedCharAction(final Editor editorArg) {
		super("default-typed");
		this.editor = editorArg;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final JTextComponent textComponent = this.getTextComponent(e);
		if (textComponent != null) {
			if (textComponent.isEditable() && textComponent.isEnabled()) {
				// See if we get a modifier here, if so this is some
				// sort of command that we should ignore.
				final int modifier = e.getModifiers();
				final String s = e.getActionCommand();

				// Outside Mac, Alt marks a command key, and on Mac Meta does. Together with Ctrl,
				// these keystrokes are treated as commands rather than text.
				int commandKey = InputEvent.ALT_MASK;
				if (Platform.isMacPlatform(editor)) {
					commandKey = InputEvent.META_MASK;
				}

				if ((s != null) && !s.isEmpty()) {
					final char c = s.charAt(0);

					// Characters below space and DEL are control characters and are not inserted.
					if (c >= 0x20 && c != 0x7F && ((modifier & (commandKey | InputEvent.CTRL_MASK)) == 0)) {
						final JTextComponent senderTc = textComponent;
						final Caret caret = textComponent.getCaret();

						if (caret instanceof CaretExtended) {
							// this stops injected formatting etc
							final CaretExtended caretState = (CaretExtended) caret;
							caretState.resetPendingState();
							// Get a reference to the current element
							Element ce = caretState.currentElement();

							if (ce != null) {
								// Typed characters should appear inside block
								// elements rather than inside inline elements.
								final Tag elementName = (Tag) ce.getAttributes().getAttribute(AttributeSet.NameAttribute);
								// On a list element itself, ListHelper handles the selected list
								// before the character replaces the selection.
								if (elementName == Tag.LI || elementName == Tag.OL || elementName == Tag.UL) {
									try {
										ListHelper.deleteSelectedList((EditorPane) senderTc);
									} catch (final BadLocationException ble) {
										log.error("Failed to handle typing in list.", ble);
									}
								} else if (elementName != Tag.CONTENT) {
									// We're not in a list element, but we could
									// be in a nested set of elements inside
									// an element not matching these exact names.
									if (elementName.isBlock()) {
										// We're inside a block element, go up to
										// the enclosing block.
										while (ce != null && !ElementUtils.isBlockElement(ce)) {
											ce = ce.getParentElement();
										}

										if (ce != null) {
											final EditDocument doc = (EditDocument) senderTc.getDocument();
											try {
												final String insert = "<p></p>";
												// Forward bias puts an empty paragraph before the
												// block, with the caret one before the block's
												// start, inside the new paragraph.
												if (caretState.getBias() == Position.Bias.Forward) {
													// Insert before.
													doc.insertBeforeStart(ce, insert);
													senderTc.setCaretPosition(ce.getStartOffset() - 1);
												} else {
													// Insert after.
													if (doc.getLength() < ce.getEndOffset()) {
														final String attrs = AttributeCopier.copyAttributes(doc, ce);
														doc.setOuterHTML(ce, attrs + insert);
													} else {
														doc.insertAfterEnd(ce, insert);
														senderTc.setCaretPosition(ce.getEndOffset());
													}
												}
											} catch (final Exception ex) {
												log.error("Failed to insert p.", ex);
											}
										}
									}
								}
							}
						}

						// The character is inserted even when the paragraph insertion above failed
						// and was only logged.
						textComponent.replaceSelection(e.getActionCommand());
					}
				}
			}
		}
	}
}
