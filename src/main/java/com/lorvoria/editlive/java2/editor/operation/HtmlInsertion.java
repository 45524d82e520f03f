package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.EditorInfo;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.LoadMonitor;
import app.editor.Supplier;

import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Inserts a piece of HTML: at an offset of the text, or as content of a given element. Block
 * markup goes in beside the paragraph at the offset (splitting it when the offset is inside), inline
 * markup into it. The editor and config are the caller's; the markup is taken as given.
 */
public final class HtmlInsertion extends AnchoredOperation {

    private final String html;
    private final HTML.Tag tag;
    private final Element parent;
    private final LoadMonitor monitor;

    public HtmlInsertion(JTextPane textPane, int offset, String html, EditorInfo editorInfo, EditorConfig config, LoadMonitor monitor) {
        this(offset, html, null, null, editorInfo, config, monitor);
    }

    public HtmlInsertion(int offset, String html, HTML.Tag tag, Element parent, EditorInfo editorInfo, EditorConfig config, LoadMonitor monitor) {
        this.html = html;
        this.tag = tag;
        this.parent = parent;
        this.monitor = monitor;
        setStart(offset);
    }

    @Override
    public boolean apply(final EditDocument doc) throws BadLocationException {
        if (isApplied()) return false;
        final int before = doc.getLength();
        // The supplier catches the checked exceptions itself, so this cell carries a failure out
        // of the run to be thrown once it returns.
        final BadLocationException[] failure = new BadLocationException[1];
        final Supplier<Integer> insert = new Supplier<Integer>() {
            @Override
            public Integer get() {
                try {
                    return insert(doc);
                } catch (BadLocationException e) {
                    failure[0] = e;
                } catch (IOException e) {
                    // An IOException from reading the markup is passed on as a
                    // BadLocationException at the start offset, the only checked exception apply
                    // declares.
                    failure[0] = new BadLocationException(e.getMessage(), getStartAffectedRange());
                }
                return getStartAffectedRange();
            }
        };
        // Without a monitor the insertion runs directly, on this thread.
        final int at = monitor == null ? insert.get() : monitor.runTimed(insert);
        if (failure[0] != null) throw failure[0];
        // The start becomes where the markup went, which can differ from the offset asked for,
        // such as a parent's start or the document's old end.
        setStart(at);
        // Length is the growth of the document: 120 before and 135 after gives 15.
        setLength(doc.getLength() - before);
        setApplied(true);
        // False when no text was added, though the operation is still marked applied.
        return doc.getLength() != before;
    }

    /**
     * Puts the markup in and gives the offset where it starts.
     */
    private int insert(EditDocument doc) throws BadLocationException, IOException {
        // An offset past the end is taken as the document length.
        final int offset = Math.min(getStartAffectedRange(), doc.getLength());
        if (parent != null) {
            if (offset <= parent.getStartOffset()) {
                doc.insertAfterStart(parent, html);
                return parent.getStartOffset();
            }
            for (int i = 0; i < parent.getElementCount(); i++) {
                final Element child = parent.getElement(i);
                // The markup goes before the first child starting at or after the offset; an
                // offset inside a child means the next child.
                if (child.getStartOffset() >= offset) {
                    final int at = child.getStartOffset();
                    doc.insertBeforeStart(child, html);
                    return at;
                }
            }
            // A parent that holds the final newline ends past the length, so appending there goes
            // through append.
            if (parent.getEndOffset() > doc.getLength()) return append(doc, html);
            final int at = parent.getEndOffset();
            doc.insertBeforeEnd(parent, html);
            return at;
        }
        final Element paragraph = doc.getParagraphElement(offset);
        if (isBlock()) {
            if (offset == paragraph.getStartOffset()) {
                doc.insertBeforeStart(paragraph, html);
                return offset;
            }
            // The offset is inside the text, before the closing newline: for a paragraph from 10
            // to 20, offsets 11 to 18 split it.
            if (offset < paragraph.getEndOffset() - 1) {
                // The paragraph is split at the offset and the markup goes in between.
                doc.insertString(offset, "\n", doc.getCharacterElement(offset).getAttributes());
                // After the added newline the second half starts one further on.
                final Element rest = doc.getParagraphElement(offset + 1);
                doc.insertBeforeStart(rest, html);
                return offset;
            }
            // The last paragraph ends past the length, so appending after it goes through append.
            if (paragraph.getEndOffset() > doc.getLength()) return append(doc, html);
            final int at = paragraph.getEndOffset();
            doc.insertAfterEnd(paragraph, html);
            return at;
        }
        Element leaf = doc.getCharacterElement(offset);
        // Inline markup needs a leaf boundary at the offset.
        if (leaf.getStartOffset() != offset) {
            // The leaf is cut at the offset, so that the markup can go in before its second part.
            final AttributeSet attributes = leaf.getAttributes().copyAttributes();
            // Setting the first part's own attributes again over just its range splits the leaf at
            // the offset without changing how it looks.
            doc.setCharacterAttributes(leaf.getStartOffset(), offset - leaf.getStartOffset(), attributes, true);
            leaf = doc.getCharacterElement(offset);
        }
        doc.insertBeforeStart(leaf, html);
        return offset;
    }

    /**
     * Puts block markup after the last paragraph and gives the offset where it starts. Markup read
     * in at the very end of the document cannot be undone, so it goes in before a paragraph added
     * for the purpose, whose newline is then taken out where the markup's last paragraph can take
     * its place: one in a table cell or a form stays apart, so the added paragraph stays after it.
     */
    static int append(EditDocument doc, String html) throws BadLocationException, IOException {
        final int length = doc.getLength();
        doc.insertString(length, "\n", null);
        doc.insertBeforeStart(doc.getParagraphElement(doc.getLength()), html);
        // The paragraph before the added one is the markup's last; only where both share a parent
        // is the newline taken out.
        if (doc.getParagraphElement(doc.getLength() - 1).getParentElement() == doc.getParagraphElement(doc.getLength()).getParentElement()) {
            doc.remove(doc.getLength() - 1, 1);
        }
        // The markup starts where the added newline was put, the old length.
        return length;
    }

    /**
     * The markup starts with a block element.
     */
    private boolean isBlock() {
        // A given tag decides; otherwise the first tag name in the markup does.
        if (tag != null) return tag.isBlock();
        final String text = html.trim();
        if (!text.startsWith("<")) return false;
        int end = 1;
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) end++;
        final HTML.Tag first = HTML.getTag(text.substring(1, end).toLowerCase());
        // TABLE, HR and FORM count as block markup whatever isBlock says of them.
        return first != null && (first.isBlock() || first == HTML.Tag.TABLE || first == HTML.Tag.HR || first == HTML.Tag.FORM);
    }

    public String getHtml() {
        return html;
    }
}
