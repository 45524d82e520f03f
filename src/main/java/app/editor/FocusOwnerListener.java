/*
 * Reacts to focusOwner property changes: for each non-null new owner it resets the caret state
 * through CaretFocusHandler and then updates the caret for that component, while a null new value
 * and other properties are ignored.
 */
package app.editor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class FocusOwnerListener implements PropertyChangeListener
{
    private final CaretFocusHandler handler;

    public FocusOwnerListener(final CaretFocusHandler handler)
    {
        super();
        this.handler = handler;
    }

    public final void propertyChange(final PropertyChangeEvent pce)
    {
        final Object newValue = pce.getNewValue();
        if ("focusOwner".equals(pce.getPropertyName()) && newValue != null)
        {
            handler.resetCaretState();
            handler.updateCaretFor((Component)newValue);
        }
    }
}
