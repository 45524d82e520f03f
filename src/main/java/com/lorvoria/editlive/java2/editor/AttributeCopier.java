/*
 * Walks the Swing HTMLDocument element tree and writes it to a Writer as HTML text, clipping every
 * element and text run to the half-open offset range start..end. For a whole document, write()
 * starts at the root and adds the head styles and stray comments; for a range it starts at
 * container(). writeElement handles branches and leaves in separate ways. Text runs share one
 * stack of open inline tags: syncInline adjusts it for each run, and closeInline empties it at
 * each block boundary and at the end. Static helpers reuse the same writer for a single element,
 * format attribute sets and clean clipboard text.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.SimpleAttributeEntry;
import app.editor.AttributeAdder;
import app.editor.AttributeEntries;
import app.editor.AttributeFilter;
import app.editor.CharsetConstants;
import app.editor.HtmlText;
import app.editor.MapAttributeSet;
import app.editor.MediaContent;
import app.editor.Optional;
import app.editor.ThrowingFunction;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.Option;

/** Writes an HTML document, a range or one element of it back as HTML; formats and copies attributes. */
public final class AttributeCopier {
    /** String keys the document keeps for itself. */
    private static final Set<String> internalKeys = new HashSet<String>(Arrays.asList("CR", "eljcontent", "$ename", "_implied_"));
    /** CSS properties that a formatting tag stands for, so a run's copy of them is not written again. */
    private static final Map<HTML.Tag, List<CSS.Attribute>> tagStyles = new HashMap<HTML.Tag, List<CSS.Attribute>>();

    static {
        // inlineTags uses this map: for a run under B whose CSS also sets font-weight, that
        // property stays out of the run's extra span, since the B tag already writes it.
        tagStyles.put(HTML.Tag.FONT, Arrays.asList(CSS.Attribute.COLOR, CSS.Attribute.FONT_FAMILY, CSS.Attribute.FONT_SIZE));
        for (final HTML.Tag tag : new HTML.Tag[] {HTML.Tag.B, HTML.Tag.STRONG}) {
            tagStyles.put(tag, Arrays.asList(CSS.Attribute.FONT_WEIGHT));
        }
        for (final HTML.Tag tag : new HTML.Tag[] {HTML.Tag.I, HTML.Tag.EM, HTML.Tag.CITE, HTML.Tag.DFN, HTML.Tag.VAR}) {
            tagStyles.put(tag, Arrays.asList(CSS.Attribute.FONT_STYLE));
        }
        for (final HTML.Tag tag : new HTML.Tag[] {HTML.Tag.U, HTML.Tag.S, HTML.Tag.STRIKE}) {
            tagStyles.put(tag, Arrays.asList(CSS.Attribute.TEXT_DECORATION));
        }
        for (final HTML.Tag tag : new HTML.Tag[] {HTML.Tag.SUB, HTML.Tag.SUP}) {
            tagStyles.put(tag, Arrays.asList(CSS.Attribute.VERTICAL_ALIGN));
        }
        for (final HTML.Tag tag : new HTML.Tag[] {HTML.Tag.TT, HTML.Tag.CODE, HTML.Tag.KBD, HTML.Tag.SAMP}) {
            tagStyles.put(tag, Arrays.asList(CSS.Attribute.FONT_FAMILY));
        }
        for (final HTML.Tag tag : new HTML.Tag[] {HTML.Tag.BIG, HTML.Tag.SMALL}) {
            tagStyles.put(tag, Arrays.asList(CSS.Attribute.FONT_SIZE));
        }
    }

    private final Writer out;
    private final HTMLDocument document;
    /**
     * The range is half-open, so an element that ends exactly at start, or begins at end, is
     * skipped.
     */
    private final int start;
    private final int end;
    /**
     * True only when built by create: the whole-document mode, which writes a head before the body
     * and appends the document's comments.
     */
    private final boolean complete;
    /** The inline tags open now, outermost first: the tag and its attributes. */
    private final List<Object[]> open = new ArrayList<Object[]>();
    /**
     * Set once a head has been written, so that the body does not write a second one.
     */
    private boolean wroteHead;
    /** Inside a script, whose text the document keeps as comments. */
    private boolean inScript;
    /** The charset the kept content of media elements (eljcontent) is encoded in. */
    private final Charset charset;

    private AttributeCopier(final Writer out, final HTMLDocument document, final int pos, final int length, final boolean complete,
                            final EditorConfig config) {
        this.out = out;
        this.document = document;
        this.start = pos;
        this.end = pos + length;
        this.complete = complete;
        // A null config gives CharsetConstants.DEFAULT; otherwise the config's charset option is
        // used, with DEFAULT as the orElseValue fallback.
        this.charset = config == null ? CharsetConstants.DEFAULT : config.getCharset().goodOption().orElseValue(CharsetConstants.DEFAULT);
    }

    /** A writer of the whole document. The caret offset is not marked in the output. */
    public static AttributeCopier create(final Writer out, final HTMLDocument document, final int pos, final int length,
                                         final EditorConfig config, final Optional<Integer> caret) {
        // Whole-document mode still clips to pos..pos+length, because writeElement skips every
        // element outside that range.
        return new AttributeCopier(out, document, pos, length, true, config);
    }

    /** A writer of the range pos..pos+length, without the elements that hold all of it. */
    public static AttributeCopier copyToWriter(final Writer out, final HTMLDocument document, final int pos, final int length,
                                               final EditorConfig config, final Optional<?> caret) {
        // Range mode: no head is made, and the document's stray comments are not appended.
        return new AttributeCopier(out, document, pos, length, false, config);
    }

    /**
     * Writes the output and then flushes it; the writer is not closed, so the caller still owns
     * it.
     */
    public void write() throws IOException, BadLocationException {
        if (complete) {
            writeElement(document.getDefaultRootElement(), false);
            // Comments read from outside any element are kept as a document property.
            final Object comments = document.getProperty(HTMLDocument.AdditionalComments);
            if (comments instanceof List) {
                for (final Object comment : (List<?>) comments) {
                    out.write("<!--" + comment + "-->\n");
                }
            }
        } else if (end > start) {
            // A zero or negative length writes nothing; only the flush follows.
            writeChildren(container(), false);
        }
        // The last text run's inline tags are still open at this point; without this call their
        // end tags would be lost.
        closeInline(0);
        out.flush();
    }

    /** The deepest branch holding the whole range. */
    private Element container() {
        // Example: for a range inside one paragraph, the walk goes down to that paragraph and
        // stops there, because the paragraph's child is a text leaf. Only the runs are written,
        // not the paragraph's own tags.
        Element e = document.getDefaultRootElement();
        while (true) {
            final Element child = e.getElement(e.getElementIndex(start));
            // Stops at a leaf, or at a child that does not span all of start..end, because that
            // child alone cannot hold the range.
            if (child.isLeaf() || child.getStartOffset() > start || child.getEndOffset() < end) {
                return e;
            }
            e = child;
        }
    }

    private void writeChildren(final Element element, final boolean inHead) throws IOException, BadLocationException {
        for (int i = 0; i < element.getElementCount(); i++) {
            writeElement(element.getElement(i), inHead);
        }
    }

    private void writeElement(final Element e, final boolean inHead) throws IOException, BadLocationException {
        // A partial overlap still writes the element; writeText trims its text to the range.
        if (e.getStartOffset() >= end || e.getEndOffset() <= start) {
            return;
        }
        final HTML.Tag tag = ElementUtils.getTag(e);
        if (e.isLeaf()) {
            writeLeaf(e, tag, inHead);
            return;
        }
        // Inline tags never cross a block boundary, so they are all closed before any branch
        // writes its own markup.
        closeInline(0);
        final String name = name(e.getAttributes());
        // Style elements inside the head are dropped; writeStyles writes the style sheet's rules
        // before the head's end tag instead.
        if (tag == HTML.Tag.STYLE && inHead) {
            return;
        }
        if (tag == HTML.Tag.HEAD) {
            out.write("<head>\n");
            writeChildren(e, true);
            writeStyles();
            out.write("</head>\n");
            wroteHead = true;
            return;
        }
        // A document with no head element still gets its base tag and styles, in a head made here,
        // but only when there is something to write.
        if (tag == HTML.Tag.BODY && complete && !wroteHead) {
            final StringBuffer styles = styles();
            if (styles.length() > 0) {
                out.write("<head>\n" + styles + "\n</head>\n");
            }
            wroteHead = true;
        }
        // Implied paragraphs and nameless branches write no tags of their own, only their
        // children. Two implied paragraphs a and b come out joined by a br tag, or by a newline in
        // preformatted text. No separator is written when the next sibling is not an implied
        // paragraph or starts at or after end.
        if (tag == HTML.Tag.IMPLIED || name == null) {
            writeChildren(e, inHead);
            closeInline(0);
            final Element next = ElementUtils.nextSibling(e);
            if (ElementUtils.isImpliedParagraph(next) && !inHead && next.getStartOffset() < end) {
                out.write(isPreformatted(e) ? "\n" : "<br>");
            }
            return;
        }
        out.write("<" + name + attributeString(e.getAttributes(), null) + ">");
        // A newline follows the start tag only when the first child is a branch that is not an
        // implied paragraph, and never inside PRE, where the newline would become content.
        if (tag != HTML.Tag.PRE && e.getElementCount() > 0 && !e.getElement(0).isLeaf()
                && !ElementUtils.isImpliedParagraph(e.getElement(0))) {
            out.write('\n');
        }
        writeChildren(e, inHead);
        closeInline(0);
        out.write("</" + name + ">");
        // Block tags, and branches whose tag is unknown (null), end their line.
        if (tag == null || tag.isBlock()) {
            out.write('\n');
        }
    }

    private void writeLeaf(final Element e, final HTML.Tag tag, final boolean inHead) throws IOException, BadLocationException {
        final AttributeSet attributes = e.getAttributes();
        final String name = name(attributes);
        // For text runs, the inline tags are synced first, with loose CSS going into a span, and
        // then the clipped, escaped text is written; text inside the head is dropped.
        if (tag == HTML.Tag.CONTENT) {
            if (!inHead) {
                syncInline(attributes, true);
                writeText(e);
            }
            return;
        }
        if (tag == HTML.Tag.COMMENT) {
            final Object comment = attributes.getAttribute(HTML.Attribute.COMMENT);
            final String text = comment == null ? "" : comment.toString();
            // Inside a script, the comment's text is the script itself, so it is written without
            // comment markers.
            out.write(inScript ? text : "<!--" + text + "-->");
            return;
        }
        if (name == null || (inHead && tag == HTML.Tag.STYLE)) {
            return;
        }
        // An end-tag leaf closes a start leaf written earlier (see hasEndLeaf) and ends any
        // script.
        if (isEndLeaf(e)) {
            out.write("</" + name + ">");
            inScript = false;
            if (inHead) {
                out.write('\n');
            }
            return;
        }
        if (!inHead) {
            // The element's own CSS goes into its style attribute, not into a span around it.
            syncInline(attributes, false);
        }
        out.write("<" + name + attributeString(attributes, null) + ">");
        final Object content = attributes.getAttribute("eljcontent");
        if (tag == HTML.Tag.TITLE) {
            // A title's text comes from the document's title property, not from the element.
            final Object title = document.getProperty(Document.TitleProperty);
            out.write(title == null ? "" : HtmlText.escape(title.toString()));
        } else if (content != null) {
            // The kept content ends with the element's end tag.
            out.write(MediaContent.contentOf(content, charset));
            return;
        } else if (tag == HTML.Tag.TEXTAREA) {
            // A textarea's text lives in its model document; it is written whole and escaped.
            final Object model = attributes.getAttribute(StyleConstants.ModelAttribute);
            if (model instanceof Document) {
                out.write(HtmlText.escape(((Document) model).getText(0, ((Document) model).getLength())));
            }
        } else if (tag == HTML.Tag.SELECT) {
            writeOptions(attributes.getAttribute(StyleConstants.ModelAttribute));
        }
        // A later sibling end leaf will write the end tag. Until then, a script's comment leaves
        // are written bare.
        if (hasEndLeaf(e)) {
            inScript = tag == HTML.Tag.SCRIPT;
            return;
        }
        // Otherwise the element is closed at once, except for empty tags and unknown tags, which
        // get no end tag.
        if (!ElementUtils.isEmptyTag(tag) && !(tag instanceof HTML.UnknownTag)) {
            out.write("</" + name + ">");
        }
        if (inHead) {
            out.write('\n');
        }
    }

    private void writeOptions(final Object model) throws IOException {
        // A missing or non-list model writes no options, and items that are not Option are
        // skipped.
        if (!(model instanceof ListModel)) {
            return;
        }
        final ListModel<?> options = (ListModel<?>) model;
        for (int i = 0; i < options.getSize(); i++) {
            final Object item = options.getElementAt(i);
            if (item instanceof Option) {
                final Option option = (Option) item;
                // Selected as the option itself says (the reader and the Selection List dialog set
                // SELECTED): the combo model also selects the first option of a list with none.
                out.write("<option" + attributeString(option.getAttributes(), null)
                        + (option.isSelected() && !option.getAttributes().isDefined(HTML.Attribute.SELECTED) ? " selected" : "") + ">"
                        + (option.getLabel() == null ? "" : HtmlText.escape(option.getLabel())) + "</option>");
            }
        }
    }

    private void writeText(final Element run) throws IOException, BadLocationException {
        // The run is clipped to the range: a run at 10..20 with the range 15..30 writes the five
        // characters from offset 15.
        final int from = Math.max(start, run.getStartOffset());
        final int to = Math.min(end, run.getEndOffset());
        if (from >= to) {
            return;
        }
        String text = document.getText(from, to - from);
        // The newline that ends every paragraph is the paragraph's end, not text.
        if (to == run.getParentElement().getEndOffset() && text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        out.write(HtmlText.escape(text));
    }

    private void writeStyles() throws IOException {
        final StringBuffer styles = styles();
        // An empty result writes nothing, not even the newline.
        if (styles.length() > 0) {
            out.write(styles + "\n");
        }
    }

    /** The BASE tag the document was read with, then its style block. */
    private StringBuffer styles() {
        final StringBuffer styles = new StringBuffer();
        // The base tag is written only for an EditDocument that was read with one and still has a
        // base URL.
        if (document instanceof EditDocument && ((EditDocument) document).hasBaseTag() && document.getBase() != null) {
            styles.append("<base href=\"").append(HtmlText.escapeAttribute(document.getBase().toString())).append("\">\n");
        }
        // Rules come only from an EditorStyleSheet; any other style sheet adds nothing.
        if (document.getStyleSheet() instanceof EditorStyleSheet) {
            ((EditorStyleSheet) document.getStyleSheet()).writeStyles(styles, "\n", false, false, true, "  ", false);
        }
        return styles;
    }

    // ---- inline tags

    /** Closes and opens inline tags so that exactly those of the run are open. */
    private void syncInline(final AttributeSet attributes, final boolean withCss) throws IOException {
        final List<Object[]> wanted = inlineTags(attributes, withCss);
        // Keeps the longest common prefix of open and wanted, matched by tag identity and equal
        // attributes. Example: open [A href=x, B] and wanted [A href=x, I] keeps A, then writes
        // B's end tag and I's start tag. A changed href would close and reopen the link as well.
        int keep = 0;
        while (keep < open.size() && keep < wanted.size() && open.get(keep)[0] == wanted.get(keep)[0]
                && ((AttributeSet) open.get(keep)[1]).isEqual((AttributeSet) wanted.get(keep)[1])) {
            keep++;
        }
        closeInline(keep);
        // Wanted tags past the prefix are opened outermost first and pushed in the same order, so
        // the stack mirrors the markup.
        for (int i = keep; i < wanted.size(); i++) {
            out.write("<" + wanted.get(i)[0] + attributeString((AttributeSet) wanted.get(i)[1], null) + ">");
            open.add(wanted.get(i));
        }
    }

    private void closeInline(final int keep) throws IOException {
        // Pops the innermost tag first, so the end tags nest correctly; keep 0 empties the stack.
        while (open.size() > keep) {
            out.write("</" + open.remove(open.size() - 1)[0] + ">");
        }
    }

    /**
     * The run's tags with their attributes, links outermost; CSS the run holds beyond what its
     * tags stand for goes into a span of its own (text runs only: withCss).
     */
    private static List<Object[]> inlineTags(final AttributeSet attributes, final boolean withCss) {
        final List<Object[]> tags = new ArrayList<Object[]>();
        final MutableAttributeSet loose = new MapAttributeSet();
        for (final SimpleAttributeEntry entry : AttributeEntries.resolveEntries(attributes)) {
            // A run's character tags appear in its attributes as a tag key with an AttributeSet
            // value. Links go first, so a style change inside a link does not split the link.
            if (entry.getKey() instanceof HTML.Tag && entry.getValue() instanceof AttributeSet) {
                final Object[] tag = {entry.getKey(), entry.getValue()};
                if (entry.getKey() == HTML.Tag.A) {
                    tags.add(0, tag);
                } else {
                    tags.add(tag);
                }
            } else if (withCss && entry.getKey() instanceof CSS.Attribute) {
                loose.addAttribute(entry.getKey(), entry.getValue());
            }
        }
        // Drops the CSS that a tag's own attributes define or that the tag implies: a run under B
        // with font-weight and color keeps only color for the span.
        for (final Object[] tag : tags) {
            final List<CSS.Attribute> implied = tagStyles.get(tag[0]);
            for (final SimpleAttributeEntry entry : AttributeEntries.toEntries(loose)) {
                if (((AttributeSet) tag[1]).isDefined(entry.getKey()) || (implied != null && implied.contains(entry.getKey()))) {
                    loose.removeAttribute(entry.getKey());
                }
            }
        }
        if (loose.getAttributeCount() > 0) {
            // The span is added last, so it becomes the innermost tag.
            tags.add(new Object[] {HTML.Tag.SPAN, loose});
        }
        return tags;
    }

    // ---- element kinds

    private static String name(final AttributeSet attributes) {
        final Object name = attributes.getAttribute(StyleConstants.NameAttribute);
        // Null for elements with no name; callers then write no tag for the element itself.
        return name == null ? null : name.toString();
    }

    private static boolean isEndLeaf(final Element e) {
        // String.valueOf lets either Boolean.TRUE or the string "true" mark an end-tag leaf.
        return "true".equals(String.valueOf(e.getAttributes().getAttribute(HTML.Attribute.ENDTAG)));
    }

    /** True when a later sibling closes this start leaf. */
    private static boolean hasEndLeaf(final Element e) {
        final Element parent = e.getParentElement();
        final Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
        // Scans every later sibling, so the check is linear in the parent's size. name is non-null
        // here because writeLeaf returns early for nameless leaves.
        for (int i = ElementUtils.indexInParent(e) + 1; parent != null && i < parent.getElementCount(); i++) {
            final Element sibling = parent.getElement(i);
            if (sibling.isLeaf() && isEndLeaf(sibling) && name.equals(sibling.getAttributes().getAttribute(StyleConstants.NameAttribute))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPreformatted(final Element e) {
        // The result picks a newline rather than a br tag between implied paragraphs.
        return ElementUtils.getTag(e.getParentElement()) == HTML.Tag.PRE
                || "pre".equals(String.valueOf(e.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE)));
    }

    // ---- single elements

    /** The element's markup, its own tags included. */
    public static String elementHtml(final HTMLDocument document, final Element element) throws IOException, BadLocationException {
        final StringWriter out = new StringWriter();
        // Bounded to the element's own offsets, in range mode with a null config (the default
        // charset). Calling writeElement directly keeps the element's own start and end tags.
        final AttributeCopier copier = new AttributeCopier(out, document, element.getStartOffset(),
                element.getEndOffset() - element.getStartOffset(), false, null);
        copier.writeElement(element, false);
        // Inline tags opened by the element's last run must be closed before the string is read.
        copier.closeInline(0);
        return out.toString();
    }

    /** The markup of the element's content, without its own tags. */
    public static String innerHtml(final HTMLDocument document, final Element element) throws IOException, BadLocationException {
        final StringWriter out = new StringWriter();
        final AttributeCopier copier = new AttributeCopier(out, document, element.getStartOffset(),
                element.getEndOffset() - element.getStartOffset(), false, null);
        // Uses the same bounds as elementHtml; a leaf element has no children, so nothing is
        // written for it.
        copier.writeChildren(element, false);
        copier.closeInline(0);
        return out.toString();
    }

    public static String contentOf(final HTMLDocument document, final Element element) throws IOException, BadLocationException {
        return innerHtml(document, element);
    }

    public static String getCaptionText(final HTMLDocument document, final Element caption) throws IOException, BadLocationException {
        return innerHtml(document, caption);
    }

    public static String copyAttributes(final HTMLDocument document, final Element element) throws IOException, BadLocationException {
        // Returns the element's whole markup, the same as elementHtml, not only its attributes.
        return elementHtml(document, element);
    }

    /** Gives the content markup of an element. */
    public static ThrowingFunction<Element, String, Exception> contentFunction(final HTMLDocument document) {
        // Each apply call builds a fresh copier over the captured document, so separate calls
        // share no inline-tag state.
        return new ThrowingFunction<Element, String, Exception>() {
            @Override
            public String apply(final Element element) throws Exception {
                return innerHtml(document, element);
            }
        };
    }

    public static String openTag(final Element element) throws IOException {
        // Writes the start tag only, with the attributes formatted by attributeString.
        return "<" + name(element.getAttributes()) + attributeString(element.getAttributes(), null) + ">";
    }

    /** Tag names of the element's ancestors, nearest first, without the implied ones, body and html. */
    public static List<String> getAncestors(final Element element) {
        final List<String> names = new ArrayList<String>();
        // Starts at the parent, so the element's own tag is not listed. A null element gives an
        // empty list, and nameless ancestors are skipped too.
        for (Element e = element == null ? null : element.getParentElement(); e != null; e = e.getParentElement()) {
            final HTML.Tag tag = ElementUtils.getTag(e);
            if (tag != HTML.Tag.IMPLIED && tag != HTML.Tag.BODY && tag != HTML.Tag.HTML && name(e.getAttributes()) != null) {
                names.add(name(e.getAttributes()));
            }
        }
        return names;
    }

    /** Wraps the markup in the given tags, the first innermost. */
    public static String wrap(final String html, final List<String> tags) {
        String result = html;
        // Each tag wraps the result so far: wrap("x", [b, i]) nests b inside i, so the
        // nearest-first list from getAncestors comes out correctly nested.
        for (final String tag : tags) {
            result = "<" + tag + ">" + result + "</" + tag + ">";
        }
        return result;
    }

    // ---- attributes

    /**
     * The HTML attributes as ' name="value"' each, CSS ones in one style attribute; "" for none.
     * Tags, internal keys and nested sets are left out. The config is not consulted.
     */
    public static String attributeString(final AttributeSet attributes, final EditorConfig config) {
        final StringBuilder sb = new StringBuilder();
        final StringBuilder style = new StringBuilder();
        for (final SimpleAttributeEntry entry : AttributeEntries.resolveEntries(attributes)) {
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            // CSS entries collect as "key: value; " pairs for a single style attribute.
            if (key instanceof CSS.Attribute) {
                style.append(key).append(": ").append(value).append("; ");
            } else if (key == HTML.Attribute.STYLE) {
                final String raw = value.toString().trim();
                // A raw style attribute goes first, with "; " added when it is missing: style
                // color:red plus CSS font-weight bold gives style="color:red; font-weight: bold;".
                style.insert(0, raw.isEmpty() || raw.endsWith(";") ? raw + " " : raw + "; ");
            } else if (isWritten(key, value) && HTML.NULL_ATTRIBUTE_VALUE.equals(value)) {
                // A boolean attribute, read bare, is written bare.
                sb.append(' ').append(key);
            } else if (isWritten(key, value)) {
                sb.append(' ').append(key).append("=\"").append(HtmlText.escapeAttribute(value.toString())).append('"');
            }
        }
        // The style text is trimmed, which drops the trailing space of the last pair; a blank
        // style writes no attribute.
        if (style.toString().trim().length() > 0) {
            sb.append(" style=\"").append(HtmlText.escapeAttribute(style.toString().trim())).append('"');
        }
        return sb.toString();
    }

    public static String formatAttributes(final AttributeSet attributes, final EditorConfig config) {
        return attributeString(attributes, config);
    }

    public static String attributesToString(final AttributeSet attributes, final EditorConfig config) {
        return attributeString(attributes, config);
    }

    private static boolean isWritten(final Object key, final Object value) {
        // Nested sets hold inline tags, which syncInline writes as tags instead.
        if (value instanceof AttributeSet || AttributeFilter.isIgnored(key)) {
            return false;
        }
        if (key instanceof HTML.Attribute) {
            return key != HTML.Attribute.ENDTAG && key != HTML.Attribute.COMMENT;
        }
        // String keys must start with a letter and not be internal, which leaves out "$ename" and
        // the empty string. Keys of any other type, such as StyleConstants ones, are never
        // written.
        return key instanceof String && !internalKeys.contains(key) && !((String) key).isEmpty()
                && Character.isLetter(((String) key).charAt(0));
    }

    public static void copy(final AttributeSet from, final MutableAttributeSet to) {
        // from's attributes are added into to, the same as addAll with the arguments swapped.
        AttributeAdder.add(to, from);
    }

    public static void addAll(final MutableAttributeSet to, final AttributeSet from) {
        AttributeAdder.add(to, from);
    }

    // ---- clipboard text

    /**
     * Plain clipboard text with line ends made "\n" (unless keepReturns) and control characters
     * other than newline and tab dropped (unless keepControls); null when nothing changed.
     */
    public static char[] normaliseClipboardContent(final char[] text, final int from, final int to,
                                                   final boolean keepReturns, final boolean keepControls) {
        final StringBuilder sb = new StringBuilder(to - from);
        // A sub-range always counts as changed, so a copy is returned whenever from or to cuts the
        // array.
        boolean changed = from != 0 || to != text.length;
        for (int i = from; i < to; i++) {
            final char c = text[i];
            // Example: a\r\nb\rc becomes a\nb\nc, since a CR before an LF is dropped and a lone CR
            // becomes an LF.
            if (c == '\r' && !keepReturns) {
                if (i + 1 >= to || text[i + 1] != '\n') {
                    sb.append('\n');
                }
                changed = true;
            } else if (c < ' ' && c != '\n' && c != '\t' && c != '\r' && !keepControls) {
                changed = true;
            } else {
                sb.append(c);
            }
        }
        // Null tells the caller to keep the given array as it is.
        return changed ? sb.toString().toCharArray() : null;
    }
}
