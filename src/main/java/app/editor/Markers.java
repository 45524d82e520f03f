package app.editor;

import javax.swing.text.html.HTML;

/**
 * The tag of the marker that a tracked change leaves in the document where it took content out.
 */
public final class Markers {

    /**
     * UnknownTag instances compare equal by name, so parsed "change" tags match this one.
     */
    public static final HTML.Tag CHANGE = new HTML.UnknownTag("change");

    private Markers() {
    }
}
