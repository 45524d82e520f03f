/*
 * Passes focus-related requests to the CaretExtended supplied at construction: resetting its state
 * and updating it for a given component.
 */
package app.editor;

import java.awt.Component;

public final class CaretFocusHandler
{
    private CaretExtended caret;

    public final void resetCaretState()
    {
        caret.reset();
    }

    public final void updateCaretFor(final Component c)
    {
        caret.updateFor(c);
    }

    CaretFocusHandler(final CaretExtended caret)
    {
        super();
        this.caret = caret;
    }
}
