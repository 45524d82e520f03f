package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.mode.EditorMode;

/**
 * The list commands of an editor in one listener: bulleted and numbered list and list style
 * (64, 65, 353), list properties (105), indent and outdent (72, 71), the last as one undo step
 * in design mode.
 */
public final class ListCommands {
    private ListCommands() {
    }

    public static EventListener createListener(final EditorPaneHandle editor, final EditorContext context) {
        final EventListener lists = ListActions.createListener(editor);
        final EventListener properties = ListPropertiesActions.createListener(editor, context);
        return new EventListener() {
            @Override
            public void raiseEvent(final TextEvent event) {
                final int command = event.getActionCommand();
                final boolean listCommand = command == 64 || command == 65 || command == 353;
                // The caret and length are saved before the listeners run, because restoreCaret
                // compares against them.
                final EditorPane listPane = listCommand ? editor.getTextPane() : null;
                final int listMark = listPane == null ? 0 : listPane.getCaret().getMark();
                final int listDot = listPane == null ? 0 : listPane.getCaret().getDot();
                final int listLength = listPane == null ? 0 : listPane.getDocument().getLength();
                // Both listeners get every event, lists first.
                lists.raiseEvent(event);
                properties.raiseEvent(event);
                // Command 105 saved no pane, so only the status is told again for it.
                if (event.isHandled() && (listCommand || command == 105)) {
                    // A list made or taken away is rebuilt around the same text, which carries the
                    // caret to the rebuilt part's start or end: the caret goes back to the same text.
                    if (listPane != null) {
                        restoreCaret(listPane, listMark, listDot, listLength);
                    }
                    // The list at the caret changed under it: the list buttons are told again.
                    editor.updateStatus();
                }
                // Indent and outdent are done here only in design mode, after both listeners had
                // the event.
                if ((command == IndentAction.INDENT || command == IndentAction.OUTDENT) && editor.getEditorMode() == EditorMode.DESIGN) {
                    final EditorPane pane = editor.getTextPane();
                    // Saved before the change, for restoreCaret.
                    final int mark = pane.getCaret().getMark();
                    final int dot = pane.getCaret().getDot();
                    final int length = pane.getDocument().getLength();
                    // runUndoable makes the whole indent one undo step.
                    editor.runUndoable(new SideEffect() {
                        @Override
                        public void runEffect() {
                            ListIndentAction.indentSelection(event, editor.getDocumentModifier(), pane);
                        }
                    });
                    // Moving list items rebuilds the list around the same text, which carries the
                    // caret past it: the caret goes back to the same text.
                    restoreCaret(pane, mark, dot, length);
                    // The blocks changed under the caret: what can be done there is told again.
                    editor.updateStatus();
                    // Set whatever indentSelection did, once the status is updated.
                    event.setHandled(true);
                }
            }
        };
    }

    /** Puts the selection back on the same text when an edit kept the length but moved the caret. */
    private static void restoreCaret(final EditorPane pane, final int mark, final int dot, final int length) {
        // An unchanged length means the saved offsets still name the same text. After any other
        // edit the caret is left where it is.
        if (pane.getDocument().getLength() == length && (pane.getCaret().getDot() != dot || pane.getCaret().getMark() != mark)) {
            // Mark first, then move to dot, so the selection keeps its direction: mark 10, dot 4
            // selects 4 to 10 with the caret at 4.
            pane.setCaretPosition(mark);
            pane.moveCaretPosition(dot);
        }
    }
}
