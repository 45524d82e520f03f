/*
 * Gives the editor tag, word and line selection on one text component. Tag work goes to
 * TagSelection, and word and line selection run a fresh Swing Action through SwingTasks.
 */
package app.editor;

import com.lorvoria.editlive.view.EditorActions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Basic editor actions on a text component.
 */
public final class TextEditorActions implements EditorActions {

    private final JTextComponent textComponent;

    public TextEditorActions(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    @Override
    public void selectTagAtCursor(HTML.Tag tag, List<?> attributeValues) {
        TagSelection.selectTag(textComponent, tag, attributeValues, true);
    }

    @Override
    public int[] findTagAtLocation(HTML.Tag tag, List<?> attributeValues, int searchFrom, int searchTo) {
        // The document is cast to HTMLDocument, so a component holding any other document type
        // fails with ClassCastException.
        return TagSelection.findTag((HTMLDocument) textComponent.getDocument(), tag, attributeValues, searchFrom, searchTo, true);
    }

    @Override
    public void selectWordAtCursor() {
        // A new action object is made on each call.
        runAction(new SelectWordAction(), "selectwordaction");
    }

    @Override
    public void selectLineAtCursor() {
        runAction(new SelectLineAction(), "selectlineaction");
    }

    /**
     * Runs the action through SwingTasks with an event whose source is the text component and
     * whose command is the given name.
     */
    private void runAction(final Action action, final String actionName) {
        SwingTasks.run((Effect) new SideEffect() {
            @Override
            public void runEffect() {
                action.actionPerformed(new ActionEvent(textComponent, ActionEvent.ACTION_PERFORMED, actionName));
            }
        });
    }


}
