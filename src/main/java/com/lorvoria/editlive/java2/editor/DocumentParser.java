package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorContext;

import app.editor.CharsetConstants;
import app.editor.CustomHtmlTag;
import app.editor.MediaContent;
import app.editor.Readers;
import app.editor.TagConstants;

import com.lorvoria.editlive.model.html.SectionTag;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.BitSet;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.html.parser.TagElement;

/**
 * The editor's HTML parser: the HTML 3.2 DTD of Swing read through {@link HtmlHeadParser}, with
 * the editor's own tags and one shared tag per unknown element name.
 */
public final class DocumentParser {

    private final HTMLEditorKit.Parser parser;

    private DocumentParser(final DTD dtd, final Charset charset) {
        parser = new HTMLEditorKit.Parser() {
            @Override
            public void parse(final Reader reader, final HTMLEditorKit.ParserCallback callback,
                              final boolean ignoreCharSet) throws IOException {
                // The content of object, video and audio elements goes into their eljcontent first.
                final String html = MediaContent.fold(Readers.read(reader), charset);
                // Each parse gets its own HtmlHeadParser over the shared DTD, fed from the folded
                // string.
                new HtmlHeadParser(dtd).parse(new StringReader(html), callback, ignoreCharSet);
            }
        };
    }

    /**
     * Every editor parses with the same DTD and tags; the context gives the charset the content
     * of media elements is kept in. The modifier does not change the parser made here.
     */
    public static DocumentParser create(final EditorContext context, final EditorModifier modifier) {
        // With no context, or no charset in it, CharsetConstants.DEFAULT is used.
        final Charset charset = context == null ? null : context.getCharset();
        return new DocumentParser(htmlDtd(), charset == null ? CharsetConstants.DEFAULT : charset);
    }

    public HTMLEditorKit.Parser getParser() {
        return parser;
    }

    /** Swing's HTML 3.2 DTD, with the HTML5 sections read as start and end tags holding blocks, like DIV. */
    private static synchronized DTD htmlDtd() {
        final DTD dtd = html32();
        for (final SectionTag section : SectionTag.values()) {
            // DTD.getElement makes the section's element if it is missing; one that already has a
            // content model is left as it is, so later calls change nothing.
            if (dtd.getElement(section.tag.toString()).content == null) {
                declareLike("div", section.tag.toString());
            }
        }
        return dtd;
    }

    /** Swing's HTML 3.2 DTD, which a ParserDelegator loads and registers on first creation. */
    private static DTD html32() {
        // Creating a ParserDelegator loads the html32 DTD into the table DTD.getDTD reads; without
        // it getDTD would hand back a new, empty DTD.
        new ParserDelegator();
        try {
            return DTD.getDTD("html32");
        } catch (final IOException e) {
            throw new IllegalStateException("The HTML DTD could not be loaded.", e);
        }
    }

    /** Lets the parser read the element like the template element (its content and attributes), anywhere in the body. */
    public static synchronized void declareLike(final String template, final String name) {
        final DTD dtd = html32();
        final Element like = dtd.getElement(template);
        // getElement creates the element when the DTD lacks it, so any name can be declared.
        final Element element = dtd.getElement(name);
        // The element shares the template's type, content model and attribute list objects rather
        // than copies of them.
        element.type = like.type;
        element.content = like.content;
        element.atts = like.atts;
        final Element body = dtd.getElement("body");
        // Body may have no inclusions yet.
        if (body.inclusions == null) {
            body.inclusions = new BitSet();
        }
        // The inclusion lets the element appear anywhere in the body, whatever its parent's
        // content model allows.
        body.inclusions.set(element.getIndex());
    }

    /**
     * A parsed tag. Names HTML does not know get the editor tag of that name, else the one
     * CustomHtmlTag of that name, so equal names give the same tag object.
     */
    public static final class Tag extends TagElement {
        private final HTML.Tag htmlTag;

        public Tag(final Element element, final boolean fictional) {
            super(element, fictional);
            final HTML.Tag parsed = super.getHTMLTag();
            // A name Swing does not know: the editor's own tag comes first, then the shared custom
            // tag.
            if (parsed instanceof HTML.UnknownTag) {
                final HTML.Tag own = TagConstants.forName(element.getName());
                htmlTag = own != null ? own : CustomHtmlTag.tagFor(element.getName());
            } else {
                htmlTag = parsed;
            }
        }

        @Override
        public HTML.Tag getHTMLTag() {
            return htmlTag;
        }

        /** Whether the parser's white space ends at the tag, as its HTML tag says (a section does). */
        @Override
        public boolean breaksFlow() {
            // Uses the resolved tag, so editor and custom tags decide too.
            return htmlTag.breaksFlow();
        }
    }
}
