package app.editor;

import java.util.List;
import java.util.Objects;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/** Finds and selects the run of text that an inline tag (a link, a comment tag, ...) covers. */
public final class TagSelection {
    private TagSelection() {
    }

    /** Selects the extent of the tag around the selection; nothing changes when there is none. */
    public static void selectTag(final JTextComponent component, final HTML.Tag tag, final List<?> keys,
                                 final boolean acrossParagraphs) {
        // The component's document must be an HTMLDocument.
        final int[] range = findTag((HTMLDocument) component.getDocument(), tag, keys,
                component.getSelectionStart(), component.getSelectionEnd(), acrossParagraphs);
        if (range != null) {
            component.select(range[0], range[1]);
        }
    }

    /**
     * The start and end offsets of the neighbouring text runs that carry tag with the same values
     * for keys as the run at from, widened to cover from..to; null when that run has no such tag.
     * Without acrossParagraphs the search stays in the paragraph of from.
     */
    public static int[] findTag(final HTMLDocument document, final HTML.Tag tag, final List<?> keys,
                                final int from, final int to, final boolean acrossParagraphs) {
        final Element first = document.getCharacterElement(from);
        // Inline tags keep their attributes as an AttributeSet stored under the tag itself; a run
        // without the tag gives null.
        final AttributeSet reference = tagAttributes(first, tag);
        if (reference == null) {
            return null;
        }
        final Element paragraph = first.getParentElement();
        // The bounds are the paragraph of from, or the whole document when searching across
        // paragraphs.
        final int lower = acrossParagraphs ? 0 : paragraph.getStartOffset();
        final int upper = acrossParagraphs ? document.getLength() : paragraph.getEndOffset();
        int start = first.getStartOffset();
        // Grows left one run at a time while the previous run carries the tag with equal values
        // for keys; with empty keys, any run with the tag matches.
        while (start > lower && matches(document.getCharacterElement(start - 1), tag, keys, reference)) {
            start = document.getCharacterElement(start - 1).getStartOffset();
        }
        int end = first.getEndOffset();
        while (end < upper && matches(document.getCharacterElement(end), tag, keys, reference)) {
            end = document.getCharacterElement(end).getEndOffset();
        }
        // Widens the range to the selection, with to clipped at upper. For example, a link at
        // 10..20 with selection 5..25 in a paragraph ending at 22 gives 5..22.
        return new int[] {Math.min(start, from), Math.max(end, Math.min(to, upper))};
    }

    private static boolean matches(final Element run, final HTML.Tag tag, final List<?> keys, final AttributeSet reference) {
        final AttributeSet attributes = tagAttributes(run, tag);
        if (attributes == null) {
            return false;
        }
        for (final Object key : keys) {
            // Objects.equals treats an attribute missing on both sides as equal.
            if (!Objects.equals(attributes.getAttribute(key), reference.getAttribute(key))) {
                return false;
            }
        }
        return true;
    }

    private static AttributeSet tagAttributes(final Element run, final HTML.Tag tag) {
        final Object value = run.getAttributes().getAttribute(tag);
        return value instanceof AttributeSet ? (AttributeSet) value : null;
    }
}
