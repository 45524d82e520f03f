/*
 * Forwards selection-mode, mode, flag and edit-permission requests to the one CaretExtended given
 * at construction; it keeps no state of its own, so every result comes from that caret.
 */
package app.editor;

import javax.swing.text.Element;

public final class CaretDelegate
{
    private CaretExtended caret;

    public final void clearSelectionMode()
    {
        caret.setSelectionMode(false);
    }

    public final boolean isCaretFlagSet()
    {
        return caret.hasFlag();
    }

    public final void setCaretMode(final int n)
    {
        caret.setMode(n);
    }

    public final boolean canEditElement(final Element element)
    {
        return caret.canEdit(element);
    }

    CaretDelegate(final CaretExtended caret)
    {
        super();
        this.caret = caret;
    }
}
