package app.editor;

import javax.swing.text.Element;

/**
 * View of a custom tag marker (and of image maps): kept in the document and written out, but not
 * shown.
 */
public final class CustomTagView extends IgnoredView {
    public CustomTagView(final Element elem) {
        super(elem);
    }
}
