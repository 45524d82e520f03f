package app.editor;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * A box around one lightweight child view, carrying the CSS box properties of its element.
 */
public class StyledBoxView extends BoxView {
    public StyledBoxView(final Element element, final View lightweightView) {
        super(element, View.Y_AXIS);
        append(lightweightView);
    }

    /** The CSS margins of the element in pixels. */
    public ImmutableInsets getMargins() {
        // The margins come from the view's CSS attributes, so the document must be an HTMLDocument
        // or the cast fails.
        return ContentStyles.getMargins(((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this));
    }
}
