package com.lorvoria.editlive.common;

import app.editor.AttributeFilter;
import app.editor.Function;
import app.editor.Optional;

import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/** Tags, ancestors, descendants and siblings of the elements of an HTML document. */
public final class ElementUtils {
    /** Tags of elements that have no content and no end tag. */
    private static final Set<String> emptyTags = new HashSet<String>(Arrays.asList("area", "base", "basefont",
            "br", "col", "embed", "frame", "hr", "img", "input", "isindex", "link", "meta", "param", "source",
            "track", "wbr"));
    /**
     * Keyed by tag name, so a tag matches on its toString text rather than by identity; "col" is
     * in both this set and the empty tags.
     */
    private static final Set<String> tableTags = new HashSet<String>(Arrays.asList("table", "caption", "thead",
            "tbody", "tfoot", "tr", "td", "th", "col", "colgroup"));
    private static final Set<String> embeddedTags = new HashSet<String>(Arrays.asList("img", "object", "applet",
            "embed", "iframe", "video", "audio"));
    /**
     * Keyed by tag identity; looking up null just gives false.
     */
    private static final Set<HTML.Tag> leafBlocks = new HashSet<HTML.Tag>(Arrays.asList(HTML.Tag.H1, HTML.Tag.H2,
            HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6, HTML.Tag.ADDRESS, HTML.Tag.DT, HTML.Tag.PRE));

    private ElementUtils() {
    }

    // ---- tags

    /** The HTML tag of the element, or null when it has none (or is null). */
    public static HTML.Tag getTag(final Element element) {
        return element == null ? null : getTag(element.getAttributes());
    }

    public static HTML.Tag getTag(final AttributeSet attributes) {
        // NameAttribute may hold a value that is not an HTML.Tag; such a value counts as no tag
        // and gives null, like a missing name.
        final Object name = attributes == null ? null : attributes.getAttribute(StyleConstants.NameAttribute);
        return name instanceof HTML.Tag ? (HTML.Tag) name : null;
    }

    public static HTML.Tag getHtmlTag(final Element element) {
        return getTag(element);
    }

    public static HTML.Tag tagOf(final Element element) {
        return getTag(element);
    }

    public static HTML.Tag tagOf(final AttributeSet attributes) {
        return getTag(attributes);
    }

    public static HTML.Tag getTagOfAttributes(final AttributeSet attributes) {
        return getTag(attributes);
    }

    public static HTML.Tag tagFromAttributes(final AttributeSet attributes) {
        return getTag(attributes);
    }

    public static HTML.Tag nameOf(final AttributeSet attributes) {
        return getTag(attributes);
    }

    /** The tag whose style rules (with the set's class) apply to the set. */
    public static HTML.Tag getTagFromClass(final AttributeSet attributes) {
        return getTag(attributes);
    }

    public static boolean hasTag(final Element element, final HTML.Tag tag) {
        // A null element never matches, even for a null tag; an element without an HTML tag does
        // match a null tag.
        return element != null && getTag(element) == tag;
    }

    public static boolean isTagElement(final Element element, final HTML.Tag tag) {
        return hasTag(element, tag);
    }

    /** A matcher for any of the given tags. */
    public static TagMatcher anyOf(final HTML.Tag... tags) {
        return new TagMatcher(tags);
    }

    /** Matches a tag against a fixed list. */
    public static final class TagMatcher {
        private final List<HTML.Tag> tags;

        private TagMatcher(final HTML.Tag[] tags) {
            // The list is backed by the varargs array, so later changes to a caller's array change
            // what matches.
            this.tags = Arrays.asList(tags);
        }

        public boolean matches(final HTML.Tag tag) {
            // Null matches only when null was among the given tags.
            return tags.contains(tag);
        }
    }

    // ---- kinds of tags and elements

    public static boolean isEmptyTag(final HTML.Tag tag) {
        return tag != null && emptyTags.contains(tag.toString());
    }

    /** True for an element holding at most one character (its newline, or an empty tag). */
    public static boolean isEmptyElement(final Element element) {
        // The element must not be null; a length of 0 or 1 counts as empty.
        return element.getEndOffset() - element.getStartOffset() <= 1;
    }

    public static boolean isBlockTag(final HTML.Tag tag) {
        return tag != null && tag.isBlock();
    }

    public static boolean isBlockElement(final Element element) {
        return isBlockTag(getTag(element));
    }

    public static boolean isLineBreak(final Element element) {
        return getTag(element) == HTML.Tag.BR;
    }

    /** TD or TH; takes a tag or any other key. */
    public static boolean isCellTag(final Object tag) {
        // Compared by identity, so keys that are not TD or TH (strings, null) give false.
        return tag == HTML.Tag.TD || tag == HTML.Tag.TH;
    }

    public static boolean isTableCell(final HTML.Tag tag) {
        return isCellTag(tag);
    }

    public static boolean isTableCell(final Element element) {
        return isCellTag(getTag(element));
    }

    public static boolean isCell(final Element element) {
        return isCellTag(getTag(element));
    }

    public static boolean isCellElement(final Element element) {
        return isCell(element);
    }

    /** Any tag of a table's structure: table, caption, row groups, rows, cells, columns. */
    public static boolean isTableTag(final HTML.Tag tag) {
        return tag != null && tableTags.contains(tag.toString());
    }

    public static boolean isTable(final Element element) {
        return getTag(element) == HTML.Tag.TABLE;
    }

    public static boolean isTableRow(final Element element) {
        return getTag(element) == HTML.Tag.TR;
    }

    public static boolean isImpliedParagraph(final Element element) {
        return getTag(element) == HTML.Tag.IMPLIED;
    }

    /** A block that holds text but no other blocks: headings, address, dt, pre. */
    public static boolean isLeafBlock(final Element element) {
        return leafBlocks.contains(getTag(element));
    }

    /** The body and table cells, which hold their paragraphs the same way. */
    public static boolean isBodyLike(final Element element) {
        final HTML.Tag tag = getTag(element);
        // Captions count as body-like too.
        return tag == HTML.Tag.BODY || isCellTag(tag) || tag == HTML.Tag.CAPTION;
    }

    public static boolean isScriptTag(final Element element) {
        return getTag(element) == HTML.Tag.SCRIPT;
    }

    /** A custom tag shown by a placeholder image. */
    public static boolean isCustomTag(final Element element) {
        // Only the exact string "true" under the plain string key marks a custom tag; any other
        // value, including none, gives false.
        return "true".equals(element.getAttributes().getAttribute("iseljcustomtag"));
    }

    /** A custom tag with no declaration: it is read in as a placeholder image. */
    public static boolean isUnregisteredTag(final Element element) {
        return getTag(element) == HTML.Tag.IMG && isCustomTag(element);
    }

    public static boolean isUnknownCustomTag(final Element element) {
        return getTag(element) instanceof HTML.UnknownTag || isCustomTag(element);
    }

    /** Elements that show outside content (images, objects, embeds, frames, media). */
    public static boolean isEmbedded(final Element element) {
        final HTML.Tag tag = getTag(element);
        return tag != null && embeddedTags.contains(tag.toString());
    }

    /** Elements that text-align of their parents does not reach. */
    public static boolean isAlignable(final Element element) {
        final HTML.Tag tag = getTag(element);
        return tag == HTML.Tag.TABLE || tag == HTML.Tag.HR || tag == HTML.Tag.IMG;
    }

    /** Cells show the background of their row when they have none. */
    public static boolean inheritsParentBackground(final Element element) {
        return isCell(element);
    }

    // ---- ancestors

    /** The nearest element, starting with the given one, that has the tag; null when none. */
    public static Element findAncestor(final HTML.Tag tag, final Element element) {
        Element e = element;
        // With a null tag this stops at the first element that has no HTML tag.
        while (e != null && getTag(e) != tag) {
            e = e.getParentElement();
        }
        return e;
    }

    public static Element ancestorOf(final HTML.Tag tag, final Element element) {
        return findAncestor(tag, element);
    }

    public static Element getAncestor(final HTML.Tag tag, final Element element) {
        return findAncestor(tag, element);
    }

    public static Element getAncestorWithTag(final HTML.Tag tag, final Element element) {
        return findAncestor(tag, element);
    }

    public static Optional<Element> findAncestor(final Element element, final Function<Element, Boolean> test) {
        for (Element e = element; e != null; e = e.getParentElement()) {
            // The test must not return null: unboxing it for the if would throw.
            if (test.apply(e)) {
                return Optional.of(e);
            }
        }
        return Optional.empty();
    }

    /** The nearest TD or TH, starting with the element itself. */
    public static Element findCell(final Element element) {
        Element e = element;
        while (e != null && !isCell(e)) {
            e = e.getParentElement();
        }
        return e;
    }

    public static Element getCell(final Element element) {
        return findCell(element);
    }

    public static Element getCellElement(final Element element) {
        return findCell(element);
    }

    public static Element getCellAncestor(final Element element) {
        return findCell(element);
    }

    public static Element getEnclosingCell(final Element element) {
        return findCell(element);
    }

    public static Element getTableCellAncestor(final Element element) {
        return findCell(element);
    }

    public static Element findRow(final Element element) {
        return findAncestor(HTML.Tag.TR, element);
    }

    public static Element findTable(final Element element) {
        return findAncestor(HTML.Tag.TABLE, element);
    }

    public static Element findTableElement(final Element element) {
        return findTable(element);
    }

    public static Element getTable(final Element element) {
        return findTable(element);
    }

    public static Element getTableAncestor(final Element element) {
        return findTable(element);
    }

    /** The nearest UL or OL, starting with the element itself. */
    public static Element getParentList(final Element element) {
        Element e = element;
        while (e != null && getTag(e) != HTML.Tag.UL && getTag(e) != HTML.Tag.OL) {
            e = e.getParentElement();
        }
        return e;
    }

    /** The list around the element, or its parent when it is in no list. */
    public static Element findContainer(final Element element) {
        final Element list = getParentList(element);
        // The element must not be null; a UL or OL passed in is returned itself, since the list
        // search starts with the element.
        return list != null ? list : element.getParentElement();
    }

    /** The element that holds the given one. */
    public static Element getContainer(final Element element) {
        return element.getParentElement();
    }

    public static Element getContentElement(final Element element) {
        return getContainer(element);
    }

    /** The outermost block below the body that holds the element (the element itself at top level). */
    public static Element getContainingBlock(final Element element) {
        Element e = element;
        // Climbs until the parent is BODY or the parent is the root. Example: for html > body >
        // div > p > text, text gives div; for an element under head, head is returned.
        while (e.getParentElement() != null && getTag(e.getParentElement()) != HTML.Tag.BODY
                && e.getParentElement().getParentElement() != null) {
            e = e.getParentElement();
        }
        return e;
    }

    /** The block written out for the element: the parent of an implied paragraph, else itself. */
    public static Element wrapperOf(final Element element) {
        // An implied paragraph at the root has no parent and is returned itself.
        return isImpliedParagraph(element) && element.getParentElement() != null ? element.getParentElement() : element;
    }

    /** The deepest element holding both, or null when they are in different trees. */
    public static Element commonAncestor(final Element first, final Element second) {
        // Each element counts as its own ancestor, so when one holds the other, the holder is
        // returned.
        final Set<Element> ancestors = new HashSet<Element>();
        for (Element e = first; e != null; e = e.getParentElement()) {
            ancestors.add(e);
        }
        for (Element e = second; e != null; e = e.getParentElement()) {
            if (ancestors.contains(e)) {
                return e;
            }
        }
        return null;
    }

    /** How many levels the element lies below the ancestor; -1 when it is not below it. */
    public static int depthBetween(final Element ancestor, final Element element) {
        int depth = 0;
        // The element itself is depth 0; the counter goes up once per parent climbed.
        for (Element e = element; e != null; e = e.getParentElement(), depth++) {
            if (e == ancestor) {
                return depth;
            }
        }
        return -1;
    }

    /** Levels below the root element: the root is 0. */
    public static int depthOf(final Element element) {
        int depth = 0;
        // Counts parents only, so the element itself adds nothing.
        for (Element e = element.getParentElement(); e != null; e = e.getParentElement()) {
            depth++;
        }
        return depth;
    }

    /** The number of lists (UL, OL) the element lies in, itself included. */
    public static int getIndentLevel(final Element element) {
        int level = 0;
        for (Element e = element; e != null; e = e.getParentElement()) {
            if (getTag(e) == HTML.Tag.UL || getTag(e) == HTML.Tag.OL) {
                level++;
            }
        }
        return level;
    }

    /** The child of the element that holds the offset. */
    public static Element ancestorAt(final Element element, final int offset) {
        // Meant for branch elements; elementAt and findParagraphAt call it only on non-leaves.
        return element.getElement(element.getElementIndex(offset));
    }

    /** The element holding the offset at the given depth below the root (or the leaf above it). */
    public static Element elementAt(final Document document, final int offset, final int depth) {
        Element e = document.getDefaultRootElement();
        // Stops early at a leaf, so a depth beyond the tree gives that leaf, and depth 0 gives the
        // root.
        for (int i = 0; i < depth && !e.isLeaf(); i++) {
            e = ancestorAt(e, offset);
        }
        return e;
    }

    /** The paragraph at the offset in the document of the given element. */
    public static Element findParagraphAt(final Element element, final int offset) {
        Element e = element.getDocument().getDefaultRootElement();
        // Returns the branch whose child at the offset is a leaf, i.e. the parent of the leaf at
        // the offset.
        while (!e.isLeaf()) {
            final Element child = ancestorAt(e, offset);
            if (child.isLeaf()) {
                return e;
            }
            e = child;
        }
        // Reached only when the root itself is a leaf; its parent, null, is returned.
        return e.getParentElement();
    }

    /** The document's only paragraph, or null when the body holds more than one. */
    public static Element findParagraph(final HTMLDocument document) {
        Element e = findBody(document);
        // Descends while there is exactly one child and that child is a branch. Example: body > p
        // > text gives p; body > p, p gives null, since body's first child is not a leaf.
        while (e != null && !e.isLeaf() && e.getElementCount() == 1 && !e.getElement(0).isLeaf()) {
            e = e.getElement(0);
        }
        // A missing body gives null.
        return e != null && e.getElementCount() > 0 && e.getElement(0).isLeaf() ? e : null;
    }

    // ---- siblings

    /** The element's position among its parent's children; -1 for the root. */
    public static int indexInParent(final Element element) {
        // Linear scan by identity; the cost grows with the number of siblings.
        final Element parent = element.getParentElement();
        if (parent != null) {
            for (int i = 0; i < parent.getElementCount(); i++) {
                if (parent.getElement(i) == element) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int getChildIndex(final Element element) {
        return indexInParent(element);
    }

    public static Element nextSibling(final Element element) {
        final int index = indexInParent(element);
        final Element parent = element.getParentElement();
        // The index check comes first, so the root, with its null parent, never reaches
        // getElement.
        return index >= 0 && index + 1 < parent.getElementCount() ? parent.getElement(index + 1) : null;
    }

    public static Element getPreviousSibling(final Element element) {
        final int index = indexInParent(element);
        return index > 0 ? element.getParentElement().getElement(index - 1) : null;
    }

    /** The element just before this one that is not one of its ancestors: a sibling of it or of an ancestor. */
    public static Element getPreviousElement(final Element element) {
        // The root and the first elements of the tree give null.
        for (Element e = element; e != null; e = e.getParentElement()) {
            final Element previous = getPreviousSibling(e);
            if (previous != null) {
                return previous;
            }
        }
        return null;
    }

    /** Two elements of the same tag and attributes, which may be joined into one. */
    public static boolean canMerge(final Element first, final Element second) {
        // An element never merges with itself; null on either side gives false.
        return first != null && second != null && first != second && getTag(first) == getTag(second)
                && AttributeFilter.sameAttributes(AttributeFilter.filter(first.getAttributes()),
                        AttributeFilter.filter(second.getAttributes()));
    }

    public static void removeElement(final HTMLDocument document, final Element element) {
        document.removeElement(element);
    }

    // ---- descendants

    public static Element getRootElement(final Document document) {
        return document.getDefaultRootElement();
    }

    public static Element findBody(final Document document) {
        // Null when the document has no BODY element.
        return findDescendant(HTML.Tag.BODY, document.getDefaultRootElement());
    }

    public static Element getBody(final HTMLDocument document) {
        return findBody(document);
    }

    /** The first element with the tag in document order, the element itself included. */
    public static Element findDescendant(final HTML.Tag tag, final Element element) {
        // Pre-order search: an element is tested before its children. Recursion goes as deep as
        // the tree.
        if (getTag(element) == tag) {
            return element;
        }
        for (int i = 0; i < element.getElementCount(); i++) {
            final Element found = findDescendant(tag, element.getElement(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Element findFirstDescendant(final HTML.Tag tag, final Element element) {
        return findDescendant(tag, element);
    }

    /** The last element with the tag in document order, the element itself included. */
    public static Element findLastDescendant(final HTML.Tag tag, final Element element) {
        // Children are searched last to first before the element itself, so a matching descendant
        // wins over a matching element.
        for (int i = element.getElementCount() - 1; i >= 0; i--) {
            final Element found = findLastDescendant(tag, element.getElement(i));
            if (found != null) {
                return found;
            }
        }
        return getTag(element) == tag ? element : null;
    }

    public static Collection<Element> getDescendants(final Element element, final HTML.Tag tag) {
        return findMatching(element, new Function<Element, Boolean>() {
            @Override
            public Boolean apply(final Element e) {
                return getTag(e) == tag;
            }
        });
    }

    /** Every element below (and including) the given one that passes the test, in document order. */
    public static Collection<Element> findMatching(final Element element, final Function<Element, Boolean> test) {
        final List<Element> found = new ArrayList<Element>();
        collect(element, test, found);
        return found;
    }

    private static void collect(final Element element, final Function<Element, Boolean> test, final List<Element> found) {
        // The parent is added before its children, which keeps document order; the test must not
        // return null.
        if (test.apply(element)) {
            found.add(element);
        }
        for (int i = 0; i < element.getElementCount(); i++) {
            collect(element.getElement(i), test, found);
        }
    }

    public static Element getFirstChildByTag(final HTML.Tag tag, final Element element) {
        for (int i = 0; i < element.getElementCount(); i++) {
            if (getTag(element.getElement(i)) == tag) {
                return element.getElement(i);
            }
        }
        return null;
    }

    public static boolean idExists(final String id, final HTMLDocument document) {
        // HTMLDocument.getElement(String) looks the value up as an ID attribute.
        return document.getElement(id) != null;
    }

    /** The element with the tag at the start of the component's selection. */
    public static Element findElement(final JTextComponent component, final HTML.Tag tag) {
        // The component must hold an HTMLDocument, else the cast throws; the search climbs from
        // the leaf at the selection start.
        final HTMLDocument document = (HTMLDocument) component.getDocument();
        return findAncestor(tag, document.getCharacterElement(component.getSelectionStart()));
    }

    /** The cells of the given elements, each once, in order. */
    public static Collection<Element> toColumnSelection(final Collection<Element> elements) {
        // Insertion order keeps the first-seen order and drops repeated cells; elements outside
        // any cell are skipped, and empty input gives an empty list.
        final Set<Element> cells = new LinkedHashSet<Element>();
        for (final Element element : elements) {
            final Element cell = findCell(element);
            if (cell != null) {
                cells.add(cell);
            }
        }
        return new ArrayList<Element>(cells);
    }

    // ---- attributes

    /** The leading digits of the attribute as a number; 0 when there are none. */
    public static int getAttributeAsInt(final Element element, final HTML.Attribute attribute) {
        final Object value = element.getAttributes().getAttribute(attribute);
        final String text = value == null ? "" : value.toString().trim();
        int end = 0;
        // A sign is not a digit, so "-3" gives 0 and " 12px" gives 12.
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        // At most nine digits are parsed so the result stays within int. Example: "1234567890"
        // gives 123456789.
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, Math.min(end, 9)));
    }

    /**
     * The value the element shows for the key, with style sheet rules and inheritance applied;
     * StyleConstants colour keys give colours.
     */
    public static Object resolveAttribute(final Object key, final JTextComponent component, final Element element) {
        // The component must hold an HTMLDocument; with any other style sheet, only the element's
        // own attributes are read, without rules or inheritance.
        final Object styles = ((HTMLDocument) component.getDocument()).getStyleSheet();
        if (styles instanceof EditorStyleSheet) {
            return ((EditorStyleSheet) styles).getElementRules(element).getAttribute(key);
        }
        return element.getAttributes().getAttribute(key);
    }

    public static Object findAttribute(final Object key, final JTextComponent component, final Element element) {
        return resolveAttribute(key, component, element);
    }

    /**
     * The markup of the wrapper rebuilt from the attribute set: its tag (the wrapper's when the
     * set names none, P for an implied one), the wrapper's attributes with the set's on top, and
     * the wrapper's content, lines of separate paragraphs joined by line breaks.
     */
    public static String buildOuterHtml(final HTMLDocument document, final MutableAttributeSet attributes, final Element wrapper)
            throws IOException, BadLocationException {
        final HTML.Tag named = nameOf(attributes) != null ? nameOf(attributes) : getTag(wrapper);
        // A null or IMPLIED name becomes P, since an implied paragraph has no tag of its own to
        // write.
        final String tag = (named == null || named == HTML.Tag.IMPLIED ? HTML.Tag.P : named).toString();
        final MutableAttributeSet merged = AttributeFilter.filter(wrapper.getAttributes());
        // Keys in the given set replace the wrapper's values for the same key.
        merged.addAttributes(attributes);
        final StringBuilder content = new StringBuilder();
        for (int i = 0; i < wrapper.getElementCount(); i++) {
            final Element child = wrapper.getElement(i);
            // A break goes before every implied paragraph but the first; other children get none.
            // Example: implied paragraphs a, b, c give a<br>b<br>c.
            if (i > 0 && isImpliedParagraph(child)) {
                content.append("<br>");
            }
            content.append(isImpliedParagraph(child) ? AttributeCopier.innerHtml(document, child)
                    : AttributeCopier.elementHtml(document, child));
        }
        return "<" + tag + AttributeCopier.attributeString(merged, null) + ">" + content + "</" + tag + ">";
    }
}
