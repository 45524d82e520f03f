package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;

import javax.swing.JEditorPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * Broadcasts event 207 with the element at the caret each time the caret of a pane moves, so the
 * element path and the enabled filters follow it.
 */
public final class CaretTracker implements CaretListener {
    private final EditorContext context;
    /** The run the input attributes were last taken from. */
    private Element lastRun;

    public CaretTracker(final EditorContext context) {
        this.context = context;
    }

    @Override
    public void caretUpdate(final CaretEvent e) {
        // Events from other sources are ignored, since the pane is needed to find the caret.
        if (!(e.getSource() instanceof JTextComponent)) {
            return;
        }
        final JTextComponent pane = (JTextComponent) e.getSource();
        if (pane instanceof JEditorPane && ((JEditorPane) pane).getEditorKit() instanceof LorvoriaEditorKit) {
            // The kit's own caret listener hears of the move only after this one: the input
            // attributes follow the caret first, so the reports of 207 read the style there.
            final LorvoriaEditorKit kit = (LorvoriaEditorKit) ((JEditorPane) pane).getEditorKit();
            final Element run = kit.elementAt(pane.getCaret(), (EditDocument) pane.getDocument());
            // A reference comparison: the input attributes are refreshed only when the caret
            // enters a different run, not on every move within one.
            if (run != lastRun) {
                lastRun = run;
                kit.afterFormat().consume(pane);
            }
        }
        final Caret caret = pane.getCaret();
        // A CaretExtended caret knows its own element; otherwise the character element at the dot
        // is used, and that cast needs the document to be a StyledDocument.
        final Element element = caret instanceof CaretExtended
                ? ((CaretExtended) caret).currentElement()
                : ((StyledDocument) pane.getDocument()).getCharacterElement(e.getDot());
        // Broadcast on every caret update, even when the element is the same as before.
        context.eventBroadcaster.broadcastEvent(EventFactory.create(207, element));
    }
}
