/*
 * Classifies Swing text elements as video, audio or embed media and finds the enclosing media
 * element for an element or a document offset. Video and audio are recognised by tag alone; embeds
 * need a div tag plus the embed data attribute. The ancestor searches pass these tests to
 * ElementUtils.findAncestor. spansSingleMedia uses those searches to check whether a range lines
 * up with media boundaries.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class MediaElements {

    private MediaElements() {}

    public static boolean isVideo(Element element) {
        return ElementUtils.hasTag(element, TagConstants.VIDEO);
    }

    public static boolean isAudio(Element element) {
        return ElementUtils.hasTag(element, TagConstants.AUDIO);
    }

    public static boolean isMedia(Element element) {
        return isVideo(element) || isAudio(element) || isEmbed(element);
    }

    public static Optional<Element> findMediaAncestor(Element element) {
        return ElementUtils.findAncestor(element,
                new Function<Element, Boolean>() {
                    @Override
                    public Boolean apply(Element element) {
                        // Same test as isMedia, written out inline.
                        return isVideo(element) || isAudio(element) || isEmbed(element);
                    }
                });
    }

    public static Optional<Element> findEmbedAncestor(Element element) {
        return ElementUtils.findAncestor(element,
            new Function<Element, Boolean>() {
                @Override
                public Boolean apply(Element element) {
                    return isEmbed(element);
                }
            });
    }

    public static boolean hasEmbedAncestor(Element element) {
        return findEmbedAncestor(element).isPresent();
    }

    /**
     * Looks up the character element at offset and reports whether findEmbedAncestor finds an
     * embed for it.
     */
    public static boolean isEmbedAt(EditDocument document, int offset) {
        return findEmbedAncestor(document.getCharacterElement(offset)).isPresent();
    }

    /**
     * Accepts embeds only; video and audio elements give false.
     */
    public static final Function<Element, Boolean> mediaFilter = new Function<Element, Boolean>() {
        @Override
        public Boolean apply(Element element) {
            return isEmbed(element);
        }
    };

    /**
     * An embed is a div that carries a data-lorvoria-embed attribute; any other tag with that
     * attribute does not count.
     */
    public static boolean isEmbed(Element element) {
        AttributeSet attrs = element.getAttributes();
        if (ElementUtils.tagFromAttributes(attrs) == HTML.Tag.DIV && attrs.isDefined("data-lorvoria-embed")) {
            return true;
        }
        return false;
    }

    public static final Function<Element, Optional<Element>> mediaAncestorFn = new Function<Element, Optional<Element>>() {
        @Override
        public Optional<Element> apply(Element element) {
            return findMediaAncestor(element);
        }
    };

    private static Optional<Element> findMediaAt(EditDocument document, int offset) {
        return findMediaAncestor(document.getCharacterElement(offset));
    }

    /**
     * allMatch applies each test to the media element, if any, found at start and at end. The
     * element at start must begin exactly at start, and end must reach at least the end offset of
     * the element at end. With one element covering 10 to 15, start 10 and end 15 pass, while
     * start 11 fails. The assert runs only when assertions are enabled.
     */
    public static boolean spansSingleMedia(final int start, final int end, EditDocument document) {
        assert start <= end;
        return
            findMediaAt(document, start).allMatch(new Function<Element, Boolean>() {
                @Override public Boolean apply(Element element) {
                    return element.getStartOffset() == start;
                }
            })
                && findMediaAt(document, end).allMatch(new Function<Element, Boolean>() {
                @Override public Boolean apply(Element element) {
                    return end >= element.getEndOffset();
                }
            });
     }
}
