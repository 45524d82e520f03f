/*
 * Lets editor code add temporary styles to an EditDocument and tell listeners when styles change.
 * Each style refresh runs updateStyles on the document between two simple events on the
 * broadcaster. The static broadcastStyleChange lets callers do this without an instance.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.view.style.StyleManager;

public final class EditorStyleManager implements StyleManager {

    private final EditDocument editor;
    private final EventBroadcaster broadcaster;

    public EditorStyleManager(EditDocument editor, EventBroadcaster broadcaster) {
        this.editor = editor;
        this.broadcaster = broadcaster;
    }

    /**
     * This returns a factory that binds the broadcaster once and builds a new manager for each
     * document passed to it.
     */
    public static Function<EditDocument, EditorStyleManager> forBroadcaster(final EventBroadcaster broadcaster) {
        return new Function<EditDocument, EditorStyleManager>() {
            @Override
            public EditorStyleManager apply(EditDocument editor) {
                return new EditorStyleManager(editor, broadcaster);
            }
        };
    }

    @Override
    public void addTemporaryStyle(String name, String value) {
        editor.addTemporaryStyle(name, value);
    }

    @Override
    public void notifyOfStyleChanges() {
        // Covers the whole document, from offset 0 to the document's current length.
        notifyOfStyleChanges(0, editor.getLength());
    }

    @Override
    public void notifyOfStyleChanges(int offset, int len) {
        broadcastStyleChange(offset, len, editor, broadcaster);
    }

    public static void broadcastStyleChange(int offset, int len, EditDocument editor, EventBroadcaster broadcaster) {
        // events 232 and 233 are sent before and after the style update
        broadcaster.broadcastSimpleEvent(232);
        // This call must stay between the two broadcasts, so listeners see the update inside that
        // pair.
        editor.updateStyles(offset, len);
        broadcaster.broadcastSimpleEvent(233);
    }

}
