package app.editor;

import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Builds the elements of an EditDocument from what HtmlReader and its tag handlers write, and
 * puts them into the document when reading finishes: as the whole content of an empty document,
 * else inserted at the marked position. Block tags open elements, other tags are character
 * styles of the text inside them, and empty tags become one-character elements.
 */
public class HtmlElementWriter {

    /** Marks a newline added only to close a block. */
    private static final String IMPLIED_CR = "CR";
    /**
     * Shared by every newline spec; specs keep a reference to the array, so it must never be
     * written to.
     */
    private static final char[] NEWLINE = {'\n'};

    private EditDocument document;
    private final List<ElementSpec> specs = new ArrayList<ElementSpec>();
    /**
     * The attributes of the next content; charStack holds the earlier states, one per open
     * character style.
     */
    private MutableAttributeSet charAttr = new SimpleAttributeSet();
    private final Stack<MutableAttributeSet> charStack = new Stack<MutableAttributeSet>();
    private final StringBuilder styles = new StringBuilder();

    /**
     * The document offset the insert goes to.
     */
    private int offset;
    private int popDepth;
    private int pushDepth;
    /** Set when inserting at a marked position rather than reading a whole document. */
    private boolean marked;
    /** Set while the end and start specs that lead to the marked position are not written. */
    private boolean pending;
    private boolean afterImplied;
    /** How much deeper the insert lies than the read structure; negative drops trailing ends. */
    private int depthDelta;
    private HTML.Tag joinTag;

    private int position;
    private int startPosition;
    /**
     * Open blocks; 0 means outside any block, where comments go to a document property.
     */
    private int inBlock;
    private boolean inParagraph;
    /**
     * Set while the open paragraph was opened implicitly, so the next block or the end of the body
     * closes it.
     */
    private boolean impliedP;
    private boolean inScript;
    /**
     * Starts true, since nothing written yet needs a closing newline.
     */
    private boolean lastWasNewline = true;

    public void setDocument(final EditDocument document) {
        this.document = document;
    }

    public final EditDocument getDocument() {
        return document;
    }

    public final StyleSheet getStyleSheet() {
        return document.getStyleSheet();
    }

    /** Whether the insert starts after the implied tags of the read HTML (no joining newline). */
    public final void setInsertAfterImplied(final boolean afterImplied) {
        this.afterImplied = afterImplied;
    }

    /** The number of elements the insert leaves before it goes on (end specs). */
    public final void setEndDepth(final int depth) {
        popDepth = depth;
    }

    /** The number of following elements the insert then enters (joined start specs). */
    public final void setStartDepth(final int depth) {
        pushDepth = depth;
    }

    public final void setOffset(final int pos) {
        markPosition(pos);
    }

    /** Inserting into the body of a document that has content: first leave the elements at pos. */
    public final void beginContent(final int pos) {
        offset = pos;
        // The body counts as an open block, so comments become elements rather than a property.
        inBlock = 1;
        // Measured from the character before pos, or from pos 0 itself at the start.
        int count = heightTo(HTML.Tag.BODY, Math.max(0, pos - 1));
        boolean joinNext = false;
        // The character before pos lies outside BODY but pos is inside, so every branch around pos
        // - 1 except the root is left, and the start at pos is joined instead.
        if (count == -1 && pos > 0 && heightTo(HTML.Tag.BODY, pos) != -1) {
            count = depthTo(pos - 1) - 1;
            joinNext = true;
        }
        if (count == -1) {
            throw new IllegalStateException("Must insert new content into the body element");
        }
        // A newline ends the text before pos so the end specs do not cut a line; it is not needed
        // when that text already ends with one, or when joining.
        if (!joinNext && pos > 0 && !"\n".equals(textAt(pos - 1))) {
            final SimpleAttributeSet attrs = new SimpleAttributeSet();
            attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            specs.add(new ElementSpec(attrs, ElementSpec.ContentType, NEWLINE, 0, 1));
        }
        // One end spec per element between the leaf and BODY, which leaves the insert directly in
        // BODY.
        for (; count > 0; count--) {
            specs.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        // The joined start enters the element that begins at pos instead of opening a new one.
        if (joinNext) {
            final ElementSpec spec = new ElementSpec(null, ElementSpec.StartTagType);
            spec.setDirection(ElementSpec.JoinNextDirection);
            specs.add(spec);
        }
    }

    /** Inserting at pos once the first tag to insert is written. */
    public final void markPosition(final int pos) {
        offset = pos;
        marked = true;
        // The specs that lead to pos wait until the first tag or text is written.
        pending = true;
        // Records how many characters were written before the mark.
        startPosition = position;
    }

    /** Writes the specs that lead to the marked position now, as for inline content. */
    public final void flushPending() {
        startInsert(false);
    }

    /** The number of characters written so far. */
    public final int getPosition() {
        return position;
    }

    /** The number of characters written when the position was marked. */
    public final int getStartPosition() {
        return startPosition;
    }

    /** Opens a block element, or for other tags starts a character style. */
    public void writeTag(final HTML.Tag tag, final MutableAttributeSet attributes) {
        // The style attribute becomes CSS before the tag is classed, so blocks and special
        // elements carry it too.
        final AttributeSet css = takeStyle(attributes);
        if (tag == HTML.Tag.SCRIPT) {
            addSpecialElement(tag, attributes);
            // Text from here until the SCRIPT end is kept as comments.
            inScript = true;
        } else if (isBlock(tag)) {
            blockOpen(tag, attributes);
            // Stays set once a paragraph tag has opened; a non-paragraph block leaves it as it
            // was.
            inParagraph |= isParagraph(tag);
        } else {
            pushCharacterStyle(tag, attributes, css);
        }
    }

    /** Writes an element that stands for the tag alone, such as IMG, BR or an INPUT. */
    public void writeStartTag(final HTML.Tag tag, final MutableAttributeSet attributes) {
        takeStyle(attributes);
        addSpecialElement(tag, attributes);
    }

    /** Starts a character style: the tag with its attributes, plus the CSS it maps to. */
    public void writeStartTag(final HTML.Tag tag, final MutableAttributeSet attributes,
                              final AttributeSet mapped) {
        final AttributeSet css = takeStyle(attributes);
        // The mapped CSS goes in with the tag, then the style attribute's CSS over it, so the
        // inline style wins.
        pushCharacterStyle(tag, attributes, mapped);
        if (css != null) {
            charAttr.addAttributes(css);
        }
    }

    /** Ends the character style started last. */
    public void endFormatting() {
        // Surplus ends leave charAttr as it is.
        if (!charStack.isEmpty()) {
            charAttr = charStack.pop();
        }
    }

    public void writeEndTag(final HTML.Tag tag) {
        if (tag == HTML.Tag.SCRIPT) {
            inScript = false;
            // The SCRIPT end is an element of its own, marked with ENDTAG, so the script's start
            // and end both stay in the document.
            final MutableAttributeSet end = new SimpleAttributeSet();
            end.addAttribute(HTML.Attribute.ENDTAG, "true");
            addSpecialElement(tag, end);
        } else if (tag == HTML.Tag.IMPLIED) {
            // An implied end closes only a paragraph this writer opened implicitly.
            if (impliedP) {
                blockClose(tag);
            }
        } else if (isBlock(tag)) {
            blockClose(tag);
            if (isParagraph(tag)) {
                inParagraph = false;
            }
            // HEAD's rules go into the style sheet as soon as HEAD ends rather than waiting for
            // finish.
            if (tag == HTML.Tag.HEAD) {
                applyStyles();
            }
        } else {
            endFormatting();
        }
    }

    public void writeText(final char[] chars) {
        if (inScript) {
            // Inside a script, text is kept as a comment and not shown.
            writeComment(chars);
        } else {
            addContent(chars, 0, chars.length, true);
        }
    }

    /** Writes part of chars; preformatted text opens a paragraph that keeps its white space. */
    public void writeText(final char[] chars, final int start, final int length,
                          final boolean preformatted) {
        // Outside a paragraph, preformatted text gets an implied one with white-space: pre, so its
        // spaces and line breaks are kept.
        if (preformatted && !inParagraph) {
            final MutableAttributeSet pre = new SimpleAttributeSet();
            pre.addAttribute(CSS.Attribute.WHITE_SPACE, "pre");
            blockOpen(HTML.Tag.IMPLIED, pre);
            inParagraph = true;
            impliedP = true;
        }
        addContent(chars, start, length, true);
    }

    /** A comment in a block becomes a hidden element; outside any block it is kept as a property. */
    @SuppressWarnings("unchecked")
    public void writeComment(final char[] chars) {
        final String comment = new String(chars);
        // Outside any block the comment is kept as a document property; if that property holds
        // something other than a Vector, the comment is not kept.
        if (inBlock == 0) {
            Object comments = document.getProperty(HTMLDocument.AdditionalComments);
            if (comments == null) {
                comments = new Vector<Object>();
                document.putProperty(HTMLDocument.AdditionalComments, comments);
            }
            if (comments instanceof Vector) {
                ((Vector<Object>) comments).add(comment);
            }
        } else {
            final MutableAttributeSet attributes = new SimpleAttributeSet();
            attributes.addAttribute(HTML.Attribute.COMMENT, comment);
            addSpecialElement(HTML.Tag.COMMENT, attributes);
        }
    }

    /** Style sheet text; its rules go into the document's style sheet at the end of HEAD. */
    public void writeString(final String text) {
        styles.append(text).append('\n');
    }

    /** Ends character styles left open and the paragraph the body text is in. */
    public void closeBody() {
        if (!charStack.isEmpty()) {
            // The first element is the state from before the outermost open style, so every open
            // style ends at once.
            charAttr = charStack.firstElement();
            charStack.clear();
        }
        if (impliedP) {
            blockClose(HTML.Tag.IMPLIED);
        }
    }

    /** Adds an attribute to the characters written next. */
    public void put(final Object key, final Object value) {
        charAttr.addAttribute(key, value);
    }

    /** The marker that write adds goes into the element of this tag at the offset. */
    public void setTag(final HTML.Tag tag) {
        joinTag = tag;
    }

    /** The marker that write adds gets a paragraph of its own (the default). */
    public void begin() {
        joinTag = null;
    }

    /** Writes one marker character with the attributes given to put, and finishes at pos. */
    public void write(final int pos, final boolean allowMerging, final boolean wantsTrailingNewline)
            throws BadLocationException {
        // With no joinTag the marker starts as a block, a paragraph of its own; with one it starts
        // inline and joins the element at the offset.
        startInsert(joinTag == null);
        // The marker is one space carrying the attributes given to put.
        addContent(new char[]{' '}, 0, 1, true);
        if (impliedP) {
            blockClose(HTML.Tag.IMPLIED);
        }
        finish(pos, allowMerging, wantsTrailingNewline);
    }

    /**
     * Puts what was written into the document at pos. With allowMerging the first block inserted
     * joins an element of the same tag just before it.
     */
    public void finish(final int pos, final boolean allowMerging, final boolean wantsTrailingNewline)
            throws BadLocationException {
        // Style rules are added first, even when there is nothing else to insert.
        applyStyles();
        if (marked && !specs.isEmpty()) {
            adjustEndSpecs(wantsTrailingNewline);
        }
        if (specs.isEmpty()) {
            return;
        }
        final ElementSpec[] data = specs.toArray(new ElementSpec[specs.size()]);
        // Read from the copy before the list is cleared.
        final HTML.Tag first = firstBlockTag(data);
        specs.clear();
        // An empty document that was not marked gets its whole structure from data; anything else
        // is inserted at pos.
        if (document.getLength() == 0 && !marked) {
            document.create(data);
        } else {
            document.insert(pos, data);
            if (allowMerging && first != null) {
                mergeWithPrevious(first, pos);
            }
        }
    }

    private void pushCharacterStyle(final HTML.Tag tag, final MutableAttributeSet attributes,
                                    final AttributeSet css) {
        // An inline start at a marked position enters the element there.
        startInsert(false);
        // A copy is saved, so endFormatting restores the state from before this tag.
        charStack.push(new SimpleAttributeSet(charAttr));
        attributes.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        // The tag itself is the key, so different nested tags stack, while the same tag again
        // replaces its attributes.
        charAttr.addAttribute(tag, attributes.copyAttributes());
        if (css != null) {
            charAttr.addAttributes(css);
        }
    }

    private void blockOpen(final HTML.Tag tag, final MutableAttributeSet attributes) {
        // An open implied paragraph ends first; blocks do not go inside it.
        if (impliedP) {
            blockClose(HTML.Tag.IMPLIED);
        }
        inBlock++;
        // Any leading end and joined start specs must come before this start spec.
        startInsert(true);
        attributes.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        lastWasNewline = false;
        // The caller's set is changed; the spec gets a copy.
        attributes.addAttribute(StyleConstants.NameAttribute, tag);
        specs.add(new ElementSpec(attributes.copyAttributes(), ElementSpec.StartTagType));
    }

    private void blockClose(final HTML.Tag tag) {
        inBlock--;
        // While the specs that lead to the mark are pending nothing is written; only the depth
        // count changes.
        if (pending) {
            return;
        }
        // Every block ends with a newline, which positions the caret.
        if (!lastWasNewline) {
            // The closing newline is marked IMPLIED_CR over the current attributes, and the mark
            // is removed again after it.
            charStack.push(new SimpleAttributeSet(charAttr));
            charAttr.addAttribute(IMPLIED_CR, Boolean.TRUE);
            addContent(NEWLINE, 0, 1, true);
            endFormatting();
            lastWasNewline = true;
        }
        if (impliedP) {
            impliedP = false;
            inParagraph = false;
            // Closing a real block inside an implied paragraph ends that paragraph first, with its
            // own end spec, before this one.
            if (tag != HTML.Tag.IMPLIED) {
                blockClose(HTML.Tag.IMPLIED);
            }
        }
        // An element without content would be dropped, so it gets a space.
        if (!specs.isEmpty() && specs.get(specs.size() - 1).getType() == ElementSpec.StartTagType) {
            addContent(new char[]{' '}, 0, 1, true);
        }
        specs.add(new ElementSpec(null, ElementSpec.EndTagType));
    }

    private void addContent(final char[] data, final int start, final int length,
                            final boolean impliedParagraph) {
        startInsert(false);
        // Content outside a paragraph opens an implied one.
        if (impliedParagraph && !inParagraph) {
            blockOpen(HTML.Tag.IMPLIED, new SimpleAttributeSet());
            inParagraph = true;
            impliedP = true;
        }
        charAttr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        specs.add(new ElementSpec(charAttr.copyAttributes(), ElementSpec.ContentType, data, start, length));
        // Counts every character, markers and added newlines included.
        position += length;
        // Empty content leaves lastWasNewline as it was.
        if (length > 0) {
            lastWasNewline = data[start + length - 1] == '\n';
        }
    }

    private void addSpecialElement(final HTML.Tag tag, final MutableAttributeSet attributes) {
        if (!inParagraph) {
            blockOpen(HTML.Tag.IMPLIED, new SimpleAttributeSet());
            inParagraph = true;
            impliedP = true;
        }
        startInsert(false);
        attributes.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        // The current character attributes come along, so an IMG inside B is bold too; the tag
        // name is set after them because charAttr's name is CONTENT.
        attributes.addAttributes(charAttr);
        attributes.addAttribute(StyleConstants.NameAttribute, tag);
        // A one-space placeholder stands for the element, and position counts it.
        specs.add(new ElementSpec(attributes.copyAttributes(), ElementSpec.ContentType,
                new char[]{' '}, 0, 1));
        position++;
        lastWasNewline = false;
    }

    /**
     * Once, at the first thing inserted at a marked position: the newline that ends the text
     * before it when there is none, then the ends and joined starts that lead to the position.
     */
    private void startInsert(final boolean block) {
        // Runs once per mark; later calls return here.
        if (!pending) {
            return;
        }
        pending = false;
        // A joining newline is added only when the insert leaves or enters elements and the text
        // before the offset does not already end a line; afterImplied skips it.
        if (!afterImplied && (popDepth > 0 || pushDepth > 0) && (offset == 0 || !"\n".equals(textAt(offset - 1)))) {
            specs.add(joiningNewline());
        }
        for (int i = 0; i < popDepth; i++) {
            specs.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        for (int i = 0; i < pushDepth; i++) {
            final ElementSpec spec = new ElementSpec(null, ElementSpec.StartTagType);
            spec.setDirection(ElementSpec.JoinNextDirection);
            specs.add(spec);
        }
        // For example, depth 4, popDepth 2, pushDepth 0 and inBlock 1 give 1, then 2 for a block
        // or 0 for inline content.
        depthDelta = depthTo(Math.max(0, offset - 1)) - popDepth + pushDepth - inBlock;
        if (block) {
            depthDelta++;
        } else {
            depthDelta--;
            // An inline start lands in text already inside a paragraph, so no implied one opens.
            inParagraph = true;
            lastWasNewline = false;
        }
    }

    /** A newline that joins the text before the offset unless that is an element of its own. */
    private ElementSpec joiningNewline() {
        // At offset 0 there is nothing to join.
        boolean join = offset != 0;
        if (join) {
            final AttributeSet before = document.getCharacterElement(offset - 1).getAttributes();
            final Object name = before.getAttribute(StyleConstants.NameAttribute);
            // The previous character must be ordinary text; composed text, IMG, HR, a comment or
            // an unknown tag is its own element, and then the newline gets plain CONTENT
            // attributes.
            join = !before.isDefined(StyleConstants.ComposedTextAttribute) && name != HTML.Tag.IMG
                    && name != HTML.Tag.HR && name != HTML.Tag.COMMENT && !(name instanceof HTML.UnknownTag);
        }
        SimpleAttributeSet attrs = null;
        if (!join) {
            attrs = new SimpleAttributeSet();
            attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        }
        final ElementSpec spec = new ElementSpec(attrs, ElementSpec.ContentType, NEWLINE, 0, 1);
        if (join) {
            spec.setDirection(ElementSpec.JoinPreviousDirection);
        }
        return spec;
    }

    /**
     * Drops end specs the insert position cannot take, a lone trailing newline the inserted
     * content does not need, and adds one when a trailing newline is wanted.
     */
    private void adjustEndSpecs(final boolean wantsTrailingNewline) {
        int size = specs.size();
        // Each step of negative depthDelta drops one trailing end spec, and only while the last
        // spec is an end: -2 drops up to two.
        for (int remove = depthDelta; remove < 0 && size > 0
                && specs.get(size - 1).getType() == ElementSpec.EndTagType; remove++) {
            specs.remove(--size);
        }
        // Trimmed unless the insert follows the implied tags and a trailing newline is wanted.
        if (!afterImplied || !wantsTrailingNewline) {
            // Skips the joining newline and the leading end and start specs to reach the first
            // content.
            int index = pushDepth > 0 && specs.get(0).getType() == ElementSpec.ContentType ? 1 : 0;
            index += popDepth + pushDepth;
            final int contentStart = index;
            while (index < size && specs.get(index).getType() == ElementSpec.ContentType) {
                index++;
            }
            final int contentCount = index - contentStart;
            // With several content specs followed only by ends, a final lone newline is removed
            // together with the end specs after it.
            if (contentCount > 1) {
                while (index < size && specs.get(index).getType() == ElementSpec.EndTagType) {
                    index++;
                }
                final ElementSpec last = specs.get(contentStart + contentCount - 1);
                if (index == size && last.getLength() == 1 && last.getArray()[last.getOffset()] == '\n') {
                    while (size > contentStart + contentCount - 1) {
                        specs.remove(--size);
                    }
                }
            }
        }
        if (wantsTrailingNewline) {
            // A newline is added right after the last content spec, before the trailing ends, when
            // that spec does not end with one.
            for (int i = specs.size() - 1; i >= 0; i--) {
                final ElementSpec spec = specs.get(i);
                if (spec.getType() == ElementSpec.ContentType) {
                    if (spec.getArray()[spec.getOffset() + spec.getLength() - 1] != '\n') {
                        final SimpleAttributeSet attrs = new SimpleAttributeSet();
                        attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                        specs.add(i + 1, new ElementSpec(attrs, ElementSpec.ContentType, NEWLINE, 0, 1));
                    }
                    break;
                }
            }
        }
    }

    private static HTML.Tag firstBlockTag(final ElementSpec[] data) {
        for (final ElementSpec spec : data) {
            // Leading joined starts carry null attributes, so they are skipped.
            if (spec.getType() == ElementSpec.StartTagType && spec.getAttributes() != null) {
                return (HTML.Tag) spec.getAttributes().getAttribute(StyleConstants.NameAttribute);
            }
        }
        return null;
    }

    /** Joins the element of the tag that starts at pos with a previous sibling of the same tag. */
    private void mergeWithPrevious(final HTML.Tag tag, final int pos) {
        Element element = document.getCharacterElement(pos);
        // Walks up from the leaf at pos to the element of the tag that starts exactly there.
        while (element != null && !(element.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag
                && element.getStartOffset() == pos)) {
            element = element.getParentElement();
        }
        final Element parent = element == null ? null : element.getParentElement();
        if (parent != null) {
            final int index = parent.getElementIndex(pos);
            // Only the sibling right before it is a candidate, and only when it has the same tag.
            final Element previous = index > 0 ? parent.getElement(index - 1) : null;
            if (previous != null && previous.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag) {
                document.mergeElements(previous, element);
            }
        }
    }

    private void applyStyles() {
        if (styles.length() > 0) {
            getStyleSheet().addRule(styles.toString());
            // Cleared so the rules are added once, although both the HEAD end and finish call
            // this.
            styles.setLength(0);
        }
    }

    /** Moves the CSS of a style attribute into the attributes and returns it, or null if none. */
    private AttributeSet takeStyle(final MutableAttributeSet attributes) {
        final Object style = attributes.getAttribute(HTML.Attribute.STYLE);
        if (style == null) {
            return null;
        }
        // The style attribute is replaced in the same set by its CSS declarations, which are also
        // returned for character styles.
        attributes.removeAttribute(HTML.Attribute.STYLE);
        final AttributeSet css = getStyleSheet().getDeclaration(style.toString());
        if (css != null) {
            attributes.addAttributes(css);
        }
        return css;
    }

    private static boolean isBlock(final HTML.Tag tag) {
        // a table's caption is its own element, beside the rows, as the table code reads it;
        // Swing's ADDRESS says neither, yet the views draw it as a paragraph
        return tag.isBlock() || tag.breaksFlow() || tag == HTML.Tag.CAPTION || tag == HTML.Tag.ADDRESS;
    }

    private static boolean isParagraph(final HTML.Tag tag) {
        // Tags whose text needs no implied paragraph around it.
        return tag == HTML.Tag.P || tag == HTML.Tag.IMPLIED || tag == HTML.Tag.DT
                || tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3
                || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6 || tag == HTML.Tag.ADDRESS;
    }

    private int depthTo(final int pos) {
        Element element = document.getDefaultRootElement();
        int count = 0;
        // Counts branch elements from the root down to the leaf at pos, root included: root, body,
        // p, leaf gives 3.
        while (!element.isLeaf()) {
            count++;
            element = element.getElement(element.getElementIndex(pos));
        }
        return count;
    }

    /** The number of elements between the leaf at pos and its ancestor of the tag, or -1. */
    private int heightTo(final HTML.Tag tag, final int pos) {
        Element element = document.getCharacterElement(pos).getParentElement();
        int count = 0;
        // Starts at the leaf's parent: a leaf in a P directly inside BODY gives 1, and no BODY
        // above gives -1.
        while (element != null && element.getAttributes().getAttribute(StyleConstants.NameAttribute) != tag) {
            count++;
            element = element.getParentElement();
        }
        return element == null ? -1 : count;
    }

    private String textAt(final int pos) {
        try {
            return document.getText(pos, 1);
        } catch (final BadLocationException e) {
            // pos comes from the document the writer inserts into, so this does not happen
            return "";
        }
    }
}
