package app.editor;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

/**
 * Gives the caret the colour of the text at the dot, or the pane's own caret colour where the
 * text sets none.
 */
public final class CaretColorListener implements ChangeListener {
    private final Color defaultColor;
    private final EditorPane pane;

    public CaretColorListener(final Color defaultColor, final EditorPane pane) {
        this.defaultColor = defaultColor;
        this.pane = pane;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        final Document doc = pane.getDocument();
        Color color = defaultColor;
        if (doc instanceof StyledDocument) {
            final StyledDocument styled = (StyledDocument) doc;
            // Uses the leaf at the caret offset, that is, the character just after the caret.
            final AttributeSet attributes = styled.getCharacterElement(pane.getCaretPosition()).getAttributes();
            final Object css = attributes.getAttribute(CSS.Attribute.COLOR);
            if (css instanceof String && doc instanceof HTMLDocument) {
                // A colour of the page's own CSS is kept as its text.
                color = ((HTMLDocument) doc).getStyleSheet().stringToColor((String) css);
            } else if (attributes.isDefined(CSS.Attribute.COLOR) || attributes.isDefined(StyleConstants.Foreground)) {
                // Only text that defines a colour itself changes the caret. Otherwise the default
                // colour stays.
                color = styled.getForeground(attributes);
            }
        }
        // Skipping an equal colour avoids resetting the caret on every move. A null colour leaves
        // the caret as it is.
        if (color != null && !color.equals(pane.getCaretColor())) {
            pane.setCaretColor(color);
        }
    }
}
