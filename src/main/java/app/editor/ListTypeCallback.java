/*
 * Receives the AttributeSet from a 353 event and resolves a ListType from it. On success,
 * ListApplyCallback applies the type; otherwise ListTypeFailure logs the event. Both helpers read
 * the package-visible editor and event fields.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.java2.editor.lists.ListType;

import javax.swing.text.AttributeSet;

final class ListTypeCallback extends Consumer {

    final EditorPaneHandle editor;
    final TextEvent event;

    ListTypeCallback(EditorPaneHandle editor, TextEvent event) {
        this.editor = editor;
        this.event = event;
    }

    @Override
    public final void consume(Object value) {
        final var listTypeSet = (AttributeSet) value;
        ListType.fromAttributes(listTypeSet).ifPresentOrElse(
            new ListApplyCallback(this),
            new ListTypeFailure(this)
        );
    }
}
