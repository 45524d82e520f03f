/*
 * Base for caret-moving actions: actionPerformed finds the event's text component and hands it to
 * performOn, and does nothing when there is none. Subclasses move the caret through moveCaretTo.
 */
package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * A caret move on the focused text component; with select set the move extends the selection.
 */
public abstract class CaretAction extends TextAction {
    private final boolean select;

    protected CaretAction(final String name, final boolean select) {
        super(name);
        this.select = select;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final JTextComponent target = getTextComponent(e);
        if (target != null) {
            performOn(target);
        }
    }

    protected abstract void performOn(Object target);

    protected void moveCaretTo(final JTextComponent textComponent, final int offset) {
        // moveCaretPosition keeps the mark in place, so the selection grows to offset;
        // setCaretPosition puts both the dot and the mark at offset.
        if (select) {
            textComponent.moveCaretPosition(offset);
        } else {
            textComponent.setCaretPosition(offset);
        }
    }
}
