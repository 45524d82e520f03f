/*
 * Handles list commands, but only while the editor is in design mode. Commands 65 and 64 apply the
 * default unordered or ordered list type through ListHelper.applyListType with the flag true,
 * inside runUndoable. Command 353 takes an AttributeSet from the event: ListTypeCallback resolves
 * a list type from it and applies it with the flag false, and a missing set is logged. Outside
 * design mode this listener does nothing and leaves the event unhandled.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;
import com.lorvoria.editlive.java2.editor.lists.ListType;
import com.lorvoria.editlive.mode.EditorMode;

import javax.swing.text.AttributeSet;

final class ListActions {

    /**
     * Package-visible so ListTypeFailure logs under this class's logger.
     */
    static final Log log = LogFactory.getLog(ListActions.class);

    private ListActions() {}

    public static EventListener createListener(EditorPaneHandle editor) {
        return new EventListener() {
            @Override
            public final void raiseEvent(TextEvent event) {
                if (editor.getEditorMode() == EditorMode.DESIGN) {
                    // unordered list
                    if (event.getActionCommand() == 65) {
                        editor.runUndoable(new SideEffect() {
                            @Override
                            public final void runEffect() {
                                ListHelper.applyListType(
                                    editor.getTextPane(), 
                                    ListType.ulDefault, 
                                    true
                                );
                            }
                        });
                        event.setHandled(true);
                    // ordered list
                    } else if (event.getActionCommand() == 64) {
                        editor.runUndoable(new SideEffect() {
                            @Override
                            public final void runEffect() {
                                ListHelper.applyListType(
                                    editor.getTextPane(), 
                                    ListType.olDefault, 
                                    true
                                );
                            }
                        });
                        event.setHandled(true);
                    // list type taken from the event's attribute set
                    } else if (event.getActionCommand() == 353) {
                        // Optionals.castOptional yields the extra object only when it is an
                        // AttributeSet; a missing or different object runs the logging branch.
                        TextEvent textEvent = event;
                        Optionals.castOptional(
                            event.getExtraObject(), 
                            AttributeSet.class
                        ).ifPresentOrElse(
                            new ListTypeCallback(editor, textEvent), 
                            new SideEffect() {
                                @Override
                                public final void runEffect() {
                                    log.error(
                                        new StringBuilder(
                                            "LIST_TYPE_ACTION requires an javax.swing.text.AttributeSet as its extraObject. Event: "
                                        ).append(
                                            textEvent
                                        ).toString()
                                    );
                                }
                            }
                        );
                        // The event is marked handled even when the extra object was unusable and
                        // only an error was logged.
                        event.setHandled(true);
                    }
                }
            }
        };
    }

}
