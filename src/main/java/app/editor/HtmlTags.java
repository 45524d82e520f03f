package app.editor;

import javax.swing.text.html.HTML;

/** The media tags, as TagConstants defines them. */
public final class HtmlTags {
    /**
     * The same instances as TagConstants, so comparing tags by identity matches either.
     */
    public static final HTML.Tag VIDEO = TagConstants.VIDEO;
    public static final HTML.Tag AUDIO = TagConstants.AUDIO;

    private HtmlTags() {
    }
}
