package app.editor;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import javax.swing.text.ChangedCharSetException;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.Parser;
import javax.swing.text.html.parser.TagElement;

/**
 * An HTML parser over a DTD that gives subclasses its tag, text and error events, the position
 * reached and the line ending the source uses most.
 */
public class DtdParser extends Parser {

    /** The parser's flag that drops spaces in a block until its first text (null if not reachable). */
    private static final Field IGNORE_SPACE = Reflection.findField(Parser.class, "ignoreSpace");

    /**
     * Set from getCurrentPos when an error is reported; the line number given with the error is
     * not kept.
     */
    private int errorPosition;
    /**
     * Lone "\r", lone "\n" and "\r\n" endings. A "\r" counts as lone until a following "\n" moves
     * it to crlfCount.
     */
    private int crCount;
    private int lfCount;
    private int crlfCount;

    public DtdParser(final DTD dtd) {
        super(dtd);
    }

    @Override
    public synchronized void parse(final Reader in) throws IOException {
        // The counts restart for each source, so getEndOfLineString tells only about the last one
        // parsed.
        crCount = lfCount = crlfCount = 0;
        // The counter sits between the source and the parser, so it sees exactly the characters
        // the parser reads, as it reads them.
        super.parse(new LineEndCounter(in));
    }

    @Override
    protected final TagElement makeTag(final Element elem, final boolean fictional) {
        return createTagElement(elem, fictional);
    }

    /** Spaces after an inline empty element (a form field, an image) are kept, as after text. */
    @Override
    protected void startTag(final TagElement tag) throws ChangedCharSetException {
        super.startTag(tag);
        // Empty and not breaking the flow is an inline element such as an image or a form field.
        // With the field not reachable, spaces after such elements are handled as the superclass
        // does.
        if (IGNORE_SPACE != null && tag.getElement().isEmpty() && !tag.breaksFlow()) {
            try {
                // This runs after super.startTag, so the flag it leaves is overwritten.
                IGNORE_SPACE.setBoolean(this, false);
            } catch (final IllegalAccessException e) {
                // startTag may throw only ChangedCharSetException, so the reflection failure goes
                // out unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates the tag for an element of the DTD; fictional tags were implied by the parser. */
    protected TagElement createTagElement(final Element elem, final boolean fictional) {
        return new TagElement(elem, fictional);
    }

    /** Drops the attributes of the current tag. */
    protected void clearAttributes() {
        flushAttributes();
    }

    /** The number of characters read so far. */
    protected int getPosition() {
        return getCurrentPos();
    }

    /** The position at which the last error was found. */
    protected int getErrorPosition() {
        return errorPosition;
    }

    @Override
    protected final void handleError(final int line, final String message) {
        errorPosition = getCurrentPos();
        handleError(message);
    }

    protected void handleError(final String message) {
    }

    /** One of "\n", "\r\n" or "\r", whichever ended most lines of the source. */
    protected String getEndOfLineString() {
        // Ties: "\n" wins against "\r\n" and against "\r", and "\r\n" wins against "\r". With no
        // line endings at all the result is "\n". Example: 3 "\r\n", 1 "\n", 0 "\r" gives "\r\n".
        if (crlfCount >= crCount) {
            return lfCount >= crlfCount ? "\n" : "\r\n";
        }
        return crCount > lfCount ? "\r" : "\n";
    }

    /** Counts the line endings of the source as the parser reads it. */
    private final class LineEndCounter extends FilterReader {
        /**
         * Kept across read calls, so a "\r" at the end of one buffer and a "\n" at the start of
         * the next still count as one "\r\n".
         */
        private boolean lastWasCr;

        LineEndCounter(final Reader in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            final int c = super.read();
            // -1 marks the end of the stream and is not a character.
            if (c >= 0) {
                count((char) c);
            }
            return c;
        }

        @Override
        public int read(final char[] buf, final int off, final int len) throws IOException {
            final int n = super.read(buf, off, len);
            // At the end of the stream n is -1, so the loop does not run.
            for (int i = 0; i < n; i++) {
                count(buf[off + i]);
            }
            return n;
        }

        private void count(final char c) {
            if (c == '\n') {
                if (lastWasCr) {
                    // The "\r" before this was counted as a lone one and is moved to the pair.
                    crCount--;
                    crlfCount++;
                } else {
                    lfCount++;
                }
            } else if (c == '\r') {
                crCount++;
            }
            lastWasCr = c == '\r';
        }
    }
}
