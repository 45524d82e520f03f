/*
 * Pairs a section tag with what menus and badges show for it: the tag's element name as the label,
 * and an icon chosen by a switch on the tag. Both label accessors return the same field.
 */
package app.editor;

import com.lorvoria.editlive.model.html.SectionTag;

import javax.swing.Icon;

/** How a section shows in menus and on its badge: its label (the element name, e.g. "figcaption") and its icon. */
public final class SectionStyle {
    public final String label;
    public final Icon icon;

    private SectionStyle(final String label, final Icon icon) {
        this.label = label;
        this.icon = icon;
    }

    public static SectionStyle forTag(final SectionTag tag) {
        return new SectionStyle(tag.tag.toString(), iconOf(tag));
    }

    private static Icon iconOf(final SectionTag tag) {
        // FIGURE and FIGCAPTION share the figure icon, DIV has its own, and any tag not listed
        // gets the generic section icon.
        switch (tag) {
            case HEADER:
                return EditorIcons.getInsertHeaderIcon();
            case FOOTER:
                return EditorIcons.getInsertFooterIcon();
            case ARTICLE:
                return EditorIcons.getInsertArticleIcon();
            case ASIDE:
                return EditorIcons.getInsertAsideIcon();
            case NAV:
                return EditorIcons.getInsertNavigationIcon();
            case FIGURE:
            case FIGCAPTION:
                return EditorIcons.getInsertFigureIcon();
            case BLOCKQUOTE:
                return EditorIcons.getInsertBlockQuoteIcon();
            case DIV:
                return EditorIcons.getInsertDivArticleIcon();
            default:
                return EditorIcons.getInsertSectionIcon();
        }
    }

    public String label() {
        return label;
    }

    /**
     * Returns the same label as label(), for callers using the getter form.
     */
    public String getLabel() {
        return label;
    }
}
