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
                lists.raiseEvent(event);
                properties.raiseEvent(event);
                final int command = event.getActionCommand();
                if ((command == IndentAction.INDENT || command == IndentAction.OUTDENT) && editor.getEditorMode() == EditorMode.DESIGN) {
                    editor.runUndoable(new SideEffect() {
                        @Override
                        public void runEffect() {
                            ListIndentAction.indentSelection(event, editor.getDocumentModifier(), editor.getTextPane());
                        }
                    });
                    event.setHandled(true);
                }
            }
        };
    }
}
