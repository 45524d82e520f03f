package app.editor;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the end of the line it is currently on.
 */
public final class CaretEndLineAction extends CaretAction {
    /**
     * Default constructor.
     *
     * @param name
     *            The action name.
     * @param select
     *            Whether this moves should extend the selection.
     */
    public CaretEndLineAction(final String name, final boolean select) {
        super(name, select);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void performOn(final Object obj) {
        // Components that are not text components are ignored without feedback.
        if (!(obj instanceof JTextComponent)) {
            return;
        }

        final JTextComponent textComponent = (JTextComponent) obj;
        try {
            // getRowEnd works on the laid-out view, so with wrapping this is the end of the visual
            // row, not of the paragraph; nor past the paragraph's end, into the next cell of a
            // table row. If it throws, only error feedback results.
            final int dot = textComponent.getCaretPosition();
            final int endOfRow = Math.min(Utilities.getRowEnd(textComponent, dot),
                    Utilities.getParagraphElement(textComponent, dot).getEndOffset() - 1);
            moveCaretTo(textComponent, endOfRow);
        } catch (final BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
        }
    }
}
