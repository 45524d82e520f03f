package app.editor;

import com.lorvoria.editlive.common.EditorContext;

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

    public CaretTracker(final EditorContext context) {
        this.context = context;
    }

    @Override
    public void caretUpdate(final CaretEvent e) {
        if (!(e.getSource() instanceof JTextComponent)) {
            return;
        }
        final JTextComponent pane = (JTextComponent) e.getSource();
        final Caret caret = pane.getCaret();
        final Element element = caret instanceof CaretExtended
                ? ((CaretExtended) caret).currentElement()
                : ((StyledDocument) pane.getDocument()).getCharacterElement(e.getDot());
        context.eventBroadcaster.broadcastEvent(EventFactory.create(207, element));
    }
}
