/*
 * Reports the element path at the selection start, such as "p.intro", as a single text event with
 * command 21.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

public final class ParagraphPathEvents implements Action3
{
    @Override
    public final void finish()
    {
    }

    @Override
    public final Collection<TextEvent> events(EditorPane editorPane)
    {
        return Collections.singleton(new TextEvent(this, 21, ElementPath.getElementPath(editorPane), 1));
    }
}
