/*
 * Opens the list properties dialog for command 105 and applies its result. Only when findListAt
 * finds a list at the caret does the listener build a ListPropertiesRequest from the list's
 * attributes, open ListDialog and mark the event handled. The dialog's result goes to the
 * ListPropertiesCallback from createCallback, which applies it as an undoable change.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;
import com.lorvoria.editlive.java2.editor.lists.ListProperties;
import com.lorvoria.editlive.java2.editor.lists.ListPropertiesRequest;
import com.lorvoria.editlive.java2.editor.lists.ListType;

import javax.swing.JTextPane;
import javax.swing.text.html.HTML;

public final class ListPropertiesActions {

        static final Log log = LogFactory.getLog(ListPropertiesActions.class);

        private ListPropertiesActions() {}

        public static EventListener createListener(final EditorPaneHandle editor, 
                                                EditorContext context){ 
                return new EventListener() {

                        @Override
                        public final void raiseEvent(TextEvent event) {

                                EditorPane pane;
                                // list properties, only when the caret is inside a list
                                if (event.getActionCommand() == 105) {
                                    // With no list at the caret, nothing opens and the event stays
                                    // unhandled.
                                    if (ListHelper.findListAt((JTextPane) (pane=editor.getTextPane())).isPresent()) {
                                        var factory = new TagComboFactory(
                                            context.getActionHandler(), pane.getEditorDocument()
                                        );
                                        var callback = ListPropertiesActions.createCallback(
                                            pane, editor
                                        );
                                        var request = ListPropertiesActions.createRequest(
                                            pane, 
                                            factory, 
                                            context.getConfig().isEnabled()
                                        );
                                        ListDialog.open(
                                            editor.getPane(), 
                                            request
                                        ).onResult(callback);
                                
                                        event.setHandled(true);
                                    }
                                }
                        }

                };

        }

        private static ListPropertiesRequest createRequest(
                EditorPane pane, 
                TagComboFactory factory, boolean advancedEnabled
        ) {
            var document = pane.getEditorDocument();
            var characterAttributes = ListHelper.getAttributes(pane, document);
            var mutableAttributes =  ListHelper.getMutableAttributes(pane, document);
            // The listener's findListAt check comes first, so the caret's attributes are expected
            // to name a UL or OL; orFail is given the message to use when they do not.
            var html = (ListType)ListType
            .fromAttributes(characterAttributes).orFail(
                "Expecting ListPropertiesDialog to be created with caret on a UL or OL element"
            );
            // start is read from the list's character attributes and value from the mutable
            // attributes; either may be absent.
            var start = AttributeValues.getOptional(characterAttributes, HTML.Attribute.START);
            var value = AttributeValues.getOptional(mutableAttributes, HTML.Attribute.VALUE);
            var definition = html.definition;

            var tag = definition.tag;
            // The CLASS value is appended to the tag name: tag "ol" with class "steps" gives
            // "ol.steps", and with no class just "ol". The cast expects the class value to be a
            // String.
            var elementName = (String) characterAttributes.getAttribute(
                HTML.Attribute.CLASS
            );
            
            return ListPropertiesRequest.create(
                advancedEnabled, 
                factory, 
                html, 
                start, 
                value, 
                elementName == null 
                    ? tag.toString()
                    : tag.toString() 
                    + '.' 
                    + elementName
            );
        }

        /**
         * The returned consumer keeps both the handle and the pane, so it can undo-wrap the change
         * and reach the pane's document modifier.
         */
        public static Consumer<ListProperties> createCallback(
                EditorPane pane, EditorPaneHandle editor
        ) {

                return new ListPropertiesCallback(editor, pane);
        }

}
