package app.editor;

import javax.swing.text.html.HTML;

/** A tag the editor knows beyond those of HTML.Tag; formatting ones are read like B or SPAN. */
public class ExtendedTag extends HTML.Tag {

    /** Inline formatting that carries only the attributes given to it. */
    public static final ExtendedTag INLINE_FORMAT = new ExtendedTag("eljformat", false, false, true);

    private final boolean formatting;

    /**
     * causesBreak and block go to HTML.Tag, and only the formatting flag is kept here.
     * INLINE_FORMAT neither breaks nor forms a block.
     */
    protected ExtendedTag(final String name, final boolean causesBreak, final boolean block,
                          final boolean formatting) {
        super(name, causesBreak, block);
        this.formatting = formatting;
    }

    public final boolean isFormatting() {
        return formatting;
    }
}
