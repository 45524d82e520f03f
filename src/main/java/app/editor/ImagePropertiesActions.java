/*
 * Opens the image properties dialog for command 63 and applies its result to the selected image.
 * The listener copies the image element's attributes, except "name" and "a", into a table and
 * hands it to the dialog together with the document base, the action handler and the document.
 * Only when the dialog result is 0 are the changes applied, inside runUndoable. A size change is
 * then broadcast as event 345 carrying the element, and the status is refreshed. The event is
 * marked handled even when there is no selected image or the element is a custom tag.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.text.Element;

final class ImagePropertiesActions {

    private static final Log log = 
    LogFactory.getLog(ImagePropertiesActions.class);

    private ImagePropertiesActions() {}

    public static EventListener createListener(EditorPaneHandle editor, EditorContext context) {
        return new EventListener() {
            @Override
            public final void raiseEvent(TextEvent event) {
                // show image properties
                if (event.getActionCommand() == 63) {
                    // The labelled block lets both failure checks leave with break and still reach
                    // setHandled below.
                    imageProperties: {
                        EditorPaneHandle handle;
                        EditorPane pane;
                        Element element;
                        // With no selected image, only an error is logged and no dialog opens.
                        if ((element = ImageUtils.getSelectedImage(
                            pane = (handle=editor).getTextPane())
                        ) == null) {log.error("Image properties selected with no image available.");
                            break imageProperties;
                        }
                        // Hashtable does not accept null keys or values, so every copied attribute
                        // must have a value. The initial capacity of 10 grows as needed.
                        var hashtable = new Hashtable<>(10);
                        var attributeSet = element.getAttributes();
                        String string;
                        if (ElementUtils.isCustomTag(element)) {
                            log.error(
                                "Attempting to edit properties of a custom tag via image properties."
                            );
                            break imageProperties;
                        } else {
                            for (var enumeration = attributeSet.getAttributeNames(); 
                                    enumeration.hasMoreElements();
                                ) {
                                Object attribute = enumeration.nextElement();
                                string = attribute.toString();
                                // "name" and "a" are kept out of the table, so the dialog never
                                // receives them.
                                if (!"name".equals(string) && !"a".equals(string)) {
                                    hashtable.put(attribute, attributeSet.getAttribute(attribute));
                                }
                            }
                        }

                        var frameForComponent = JOptionPane.getFrameForComponent(handle.getPane());
                        // String.valueOf turns a missing base into the text "null" rather than
                        // throwing.
                        var string2 = String.valueOf(pane.getEditorDocument().getBase());
                        var actionHandler = context.getActionHandler();
                        var document = context.getEditorPane().getDocument();

                        var dialog = new ImagePropertiesDialog(frameForComponent, hashtable, string2, actionHandler, document);

                        // Focus goes back to the text pane whenever the dialog window closes,
                        // whatever the result.
                        dialog.addWindowListener(new WindowAdapter() {
                            @Override
                            public final void windowClosed(WindowEvent event) {
                                pane.requestFocus();
                            }
                        });
                        
                        dialog.setVisible(true);
                        // The result is read right after setVisible returns; any value other than
                        // 0 leaves the element untouched.
                        if (dialog.getResult() == 0) {
                            // The attribute change and the size broadcast both run inside the same
                            // runUndoable call, through the handle's document modifier.
                            handle.runUndoable(new SideEffect() {
                                @Override
                                public final void runEffect() {
                                    ImageUtils.applyImageAttributes(element, dialog.getImageAttributes(), handle.getDocumentModifier());
                                    if (dialog.isSizeChanged()) {
                                        // notify listeners that the image size changed
                                        context.eventBroadcaster.broadcastEvent(EventFactory.create(
                                            345, 
                                            element
                                        ));
                                    }
                                }
                            });
                            // The caret has not moved, so the element at it is told again (207):
                            // the element path shows the image's new address.
                            handle.updateStatus();
                        }
                    }

                    event.setHandled(true);
                }
            }
        };

    }

}
