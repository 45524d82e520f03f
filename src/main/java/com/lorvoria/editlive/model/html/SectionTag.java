package com.lorvoria.editlive.model.html;

import javax.swing.text.html.HTML;

/** The sectioning elements the editor creates and removes, with their tags. */
public enum SectionTag {
    /**
     * HTML.Tag has no constants for these, so they are unknown tags; compare them by name, as
     * isSection does.
     */
    HEADER(new HTML.UnknownTag("header")),
    FOOTER(new HTML.UnknownTag("footer")),
    ARTICLE(new HTML.UnknownTag("article")),
    ASIDE(new HTML.UnknownTag("aside")),
    NAV(new HTML.UnknownTag("nav")),
    FIGURE(new HTML.UnknownTag("figure")),
    FIGCAPTION(new HTML.UnknownTag("figcaption")),
    BLOCKQUOTE(HTML.Tag.BLOCKQUOTE),
    SECTION(new HTML.UnknownTag("section")),
    DIV(HTML.Tag.DIV);

    public final HTML.Tag tag;

    SectionTag(final HTML.Tag tag) {
        this.tag = tag;
    }

    /** True for a tag with the name of one of the sections, whatever tag object carries it. */
    public static boolean isSection(final HTML.Tag tag) {
        // Null is no section.
        if (tag != null) {
            for (final SectionTag section : values()) {
                // By name in any case, since a parsed document may hold another tag object with
                // the same name.
                if (section.tag.toString().equalsIgnoreCase(tag.toString())) {
                    return true;
                }
            }
        }
        return false;
    }
}
