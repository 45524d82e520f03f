package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

/**
 * Produces a text event whose type depends on whether the caret is in a table or not.
 */
public final class TableTextEventSource implements Action3 {

	@Override
	public Collection<TextEvent> events(EditorPane editorPane) {
		// Uses event type 12 inside a table and 11 outside, and carries the caret position as a
		// decimal string.
		int isInTable = HtmlAttributes.isInTable(editorPane) ? 12 : 11;
		return Collections.singleton(EventFactory.createEvent(isInTable, String.valueOf(editorPane.getEditorCaret().getDot())));
	};

	@Override
	public void finish() {}
}
