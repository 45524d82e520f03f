package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;

/** Inserts pasted or dropped HTML into an editor in place of its selection. */
public final class HtmlInserter {

    private static final Log log = LogFactory.getLog(HtmlInserter.class);

    private HtmlInserter() {
    }

    /**
     * Text that comes before the first block of the markup (as in "a&lt;br&gt;b&lt;p&gt;c" from
     * plain text) joins the paragraph at the selection; the blocks go in after that paragraph. The
     * outer spaces of inline markup are kept. Markup that is one bare paragraph only (what the
     * editor's copy inside a paragraph gives) joins the paragraph at the selection with its content.
     */
    public static void insertHtml(final EditorPane pane, final DocumentModifier modifier, final String markup) {
        // A bare paragraph is unwrapped first, so its content joins the paragraph at the
        // selection.
        final String html = paragraphContent(markup);
        final int start = pane.getSelectionStart();
        final int end = pane.getSelectionEnd();
        try {
            if (end > start) {
                modifier.remove(start, end);
            }
            // Counted from the end, so the caret lands just after whatever the insertion adds:
            // length 20, start 5 gives tail 15; a new length of 32 puts the caret at 17.
            final int tail = pane.getDocument().getLength() - start;
            final int split = firstBlock(html);
            // Blank text before the first block goes in with the blocks, as a single insertion.
            if (split > 0 && !html.substring(0, split).trim().isEmpty()) {
                // The length before the first insertion measures what it added: 3 more characters
                // put the blocks at start + 3.
                final int length = pane.getDocument().getLength();
                modifier.insertHtml(start, keepOuterSpaces(html.substring(0, split)));
                modifier.insertHtml(start + pane.getDocument().getLength() - length, html.substring(split));
            } else {
                // No block at all (-1) means inline markup, whose outer spaces must be kept; a
                // block at 0 goes in as it is.
                modifier.insertHtml(start, split < 0 ? keepOuterSpaces(html) : html);
            }
            pane.setCaretPosition(pane.getDocument().getLength() - tail);
        } catch (BadLocationException e) {
            log.error("Unable to insert HTML at " + start + ".", e);
        }
    }

    /**
     * The HTML reader drops the spaces at the ends of inline markup, but not a character reference:
     * each run of them is kept as one space, as HTML counts a run.
     */
    private static String keepOuterSpaces(final String html) {
        final String trimmed = html.trim();
        // Blank markup is returned untouched.
        if (trimmed.isEmpty()) {
            return html;
        }
        // Only a space character counts; a leading tab or newline is trimmed away without a
        // replacement. "  <b>x</b> " gives "&#32;<b>x</b>&#32;".
        final String lead = html.charAt(0) == ' ' ? "&#32;" : "";
        final String tail = html.charAt(html.length() - 1) == ' ' ? "&#32;" : "";
        return lead + trimmed + tail;
    }

    /**
     * The content of markup that is a single paragraph without attributes and with no block inside,
     * else the markup. End tags before it are left out: the fragment markers of a copy inside a
     * paragraph (WordPasteCleaner) leave the end of the paragraph around them in front.
     */
    private static String paragraphContent(final String markup) {
        List<HtmlFilter.Token> tokens = HtmlFilter.tokenize(markup.trim());
        while (!tokens.isEmpty() && tokens.get(0).kind == HtmlFilter.Token.END) {
            tokens = tokens.subList(1, tokens.size());
        }
        final int last = tokens.size() - 1;
        // Fewer than two tokens, attributes, or anything other than a p start and p end around the
        // rest leaves the markup as given.
        if (last < 1 || tokens.get(0).kind != HtmlFilter.Token.START || !"p".equalsIgnoreCase(tokens.get(0).name)
                || !tokens.get(0).attributes.isEmpty()
                || tokens.get(last).kind != HtmlFilter.Token.END || !"p".equalsIgnoreCase(tokens.get(last).name)) {
            return markup;
        }
        final StringBuilder content = new StringBuilder();
        for (final HtmlFilter.Token token : tokens.subList(1, last)) {
            // Text tokens, and names HTML.getTag does not know, count as inline.
            final HTML.Tag tag = token.kind == HtmlFilter.Token.TEXT ? null : HTML.getTag(String.valueOf(token.name).toLowerCase());
            if (tag != null && tag.isBlock()) {
                // The original markup is returned, leading end tags included.
                return markup;
            }
            content.append(token.raw);
        }
        return content.toString();
    }

    /** Where the first block tag outside any element starts, or -1. */
    private static int firstBlock(final String html) {
        // The offset is the sum of the raw lengths before the token, so it indexes the string only
        // while the raw texts follow each other in it.
        int at = 0;
        int depth = 0;
        for (final HtmlFilter.Token token : HtmlFilter.tokenize(html)) {
            if (token.kind == HtmlFilter.Token.START) {
                final HTML.Tag tag = HTML.getTag(token.name.toLowerCase());
                if (depth == 0 && tag != null && tag.isBlock()) {
                    return at;
                }
                // Self-closing and void tags open no element, so they do not deepen the nesting.
                if (!token.selfClosing && !HtmlFilter.VOID.contains(token.name.toLowerCase())) {
                    depth++;
                }
            } else if (token.kind == HtmlFilter.Token.END && depth > 0) {
                depth--;
            }
            at += token.raw.length();
        }
        return -1;
    }
}
