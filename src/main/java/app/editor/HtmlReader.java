package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A document reader which processes a stream of HTML.
 */
public class HtmlReader extends HTMLEditorKit.ParserCallback {

    private static final Log log = LogFactory.getLog(HtmlReader.class);

    /**
     * Whether content is being inserted into a document which already has content.
     */
    private boolean insertedContent;

    /**
     * True until the first start tag is seen.
     */
    private boolean initial = true;

    /**
     * The document we're inserting into.
     */
    private final EditDocument editor;

    /**
     * The selected starting tag for insertion, if any. If this tag occurs, all content
     * previous to it will be ignored. If not specified, the 'started' flag will be flipped
     * to 'true' immediately --- unless insertAfterImplied was specified, in which case
     * it will be flipped at the next tag which is not implied.
     */
    private final HTML.Tag firstTagToInsert;

    /**
     * True if we should insert all content after the first implied tag, if any.
     */
    private final boolean insertAfterImplied;

    /**
     * True once reading of the document has begun, false otherwise.
     */
    private boolean started;

    /**
     * Set when the BODY tag is entered, and unset when it is exited.
     */
    private boolean inBody;

    /**
     * Set at the end of the HTML tag: what follows it (the parser opens an implied HTML again for
     * it) is not read, since the document has one root.
     */
    private boolean endOfHtml;

    private TagHandler currentHandler;

    private final Map<HTML.Tag, TagHandler> handlers = new HashMap<HTML.Tag, TagHandler>();

    private final HtmlElementWriter writer;

    private int position;

    private final boolean allowMerging;

    private final FormattingTagHandler fontHandler = new FormattingTagHandler();

    private final TagHandler defaultHandler = new TagHandler();

    /**
     * If true, when the final tag occurs, ensure there is a trailing newline after it.
     */
    private final boolean wantsTrailingNewline;

    /**
     * Create an HTML reader.
     *
     * @param writer               the tree builder to use
     * @param editor               the document to read into
     * @param pos                  the position to insert at
     * @param firstTagToInsert     the first HTML tag to insert from, or null to insert
     *                             from the start
     * @param insertAfterImplied   if <code>true</code>, indicates that content should be inserted
     *                             after the first implied tag in the file
     * @param allowMerging         if true, allow the first element inserted to be transparently
     *                             merged with a previous sibling of the same type.
     * @param wantsTrailingNewline if trailing whitespace should be ensured.
     */
    public HtmlReader(final HtmlElementWriter writer, final EditDocument editor,
                      final int pos, final HTML.Tag firstTagToInsert,
                      final boolean insertAfterImplied, final boolean allowMerging,
                      final boolean wantsTrailingNewline) {
        if (log.isTraceEnabled()) {
            log.trace("Create reader. Pos: " + pos
                    + " firstTagToInsert: " + firstTagToInsert
                    + " insertAfterImplied: " + insertAfterImplied
                    + " Allow merging elements: " + allowMerging
                    + " Wants trailing newline: " + wantsTrailingNewline);
        }
        this.editor = editor;
        this.writer = writer;
        this.allowMerging = allowMerging;
        this.wantsTrailingNewline = wantsTrailingNewline;
        // An empty document ignores the start tag and insertion flags, so everything is read from
        // offset 0 and nothing is skipped.
        if (this.editor.getLength() == 0) {
            this.firstTagToInsert = null;
            this.insertAfterImplied = false;
            this.position = 0;
        } else {
            this.insertAfterImplied = insertAfterImplied;
            this.firstTagToInsert = firstTagToInsert;
            this.position = pos;
        }

        // One handler instance is shared by every tag mapped to it, so handlers holding state
        // (fonts, inputs, selects) must tolerate interleaved calls.
        registerHandler(HTML.Tag.HTML, defaultHandler);
        registerHandler(HTML.Tag.TITLE, new TitleTagHandler());
        registerHandler(HTML.Tag.STYLE, new StyleTagHandler());
        registerHandler(HTML.Tag.PRE, new PreformattedHandler());
        registerHandler(HTML.Tag.BODY, new BodyTagHandler());
        registerHandler(HTML.Tag.FONT, fontHandler);
        registerHandler(HTML.Tag.B, fontHandler);
        registerHandler(HTML.Tag.STRONG, fontHandler);
        registerHandler(HTML.Tag.I, fontHandler);
        registerHandler(HTML.Tag.EM, fontHandler);
        registerHandler(HTML.Tag.U, fontHandler);
        registerHandler(HTML.Tag.STRIKE, fontHandler);
        registerHandler(HTML.Tag.S, fontHandler);
        registerHandler(HTML.Tag.SUP, fontHandler);
        registerHandler(HTML.Tag.SUB, fontHandler);
        registerHandler(HTML.Tag.SPAN, fontHandler);
        registerHandler(HTML.Tag.BASEFONT, fontHandler);
        registerHandler(HTML.Tag.BIG, fontHandler);
        registerHandler(HTML.Tag.CITE, fontHandler);
        registerHandler(HTML.Tag.CODE, fontHandler);
        registerHandler(HTML.Tag.DFN, fontHandler);
        registerHandler(HTML.Tag.KBD, fontHandler);
        registerHandler(ExtendedTag.INLINE_FORMAT, fontHandler);
        registerHandler(HTML.Tag.SAMP, fontHandler);
        registerHandler(HTML.Tag.SMALL, fontHandler);
        registerHandler(HTML.Tag.TT, fontHandler);
        registerHandler(HTML.Tag.VAR, fontHandler);
        registerHandler(HTML.Tag.HR, defaultHandler);
        registerHandler(HTML.Tag.A, new SpaceAfterTagHandler());
        // OBJECT and APPLET share one handler, so both write only their start tag and no end tag.
        final ObjectTagHandler objectHandler = new ObjectTagHandler();
        registerHandler(HTML.Tag.OBJECT, objectHandler);
        registerHandler(HTML.Tag.APPLET, objectHandler);
        registerHandler(HTML.Tag.BASE, new BaseTagHandler());
        // LINK and META share one loader so a default-style named by META can match a sheet
        // registered by LINK, whichever comes first.
        final StyleSheetLoader styleSheetLoader
                = new StyleSheetLoader(this.editor.getStyleSheet());
        registerHandler(HTML.Tag.LINK,
                new LinkTagHandler(this.editor.getBase(), styleSheetLoader));
        registerHandler(HTML.Tag.META, new MetaTagHandler(styleSheetLoader));

        final InputTagHandler inputHandler
                = new InputTagHandler(new RadioGroupRegistry());
        registerHandler(HTML.Tag.INPUT, inputHandler);
        registerHandler(HTML.Tag.TEXTAREA, inputHandler);
        final SelectTagHandler selectHandler = new SelectTagHandler();
        registerHandler(HTML.Tag.SELECT, selectHandler);
        registerHandler(HTML.Tag.OPTION, selectHandler);
        // With no start tag and no implied mode, reading starts at once; a non-empty document also
        // marks the content as inserted so only BODY content is kept.
        if (!this.insertAfterImplied && this.firstTagToInsert == null) {
            if (this.editor.getLength() > 0) {
                insertedContent = true;
                this.writer.beginContent(pos);
            }
            started = true;
        }
        // When reading starts later, the insertion point is marked now so pending content can be
        // flushed there once the start tag is reached.
        if (this.firstTagToInsert != null || this.insertAfterImplied) {
            this.writer.markPosition(pos);
        }
    }

    /**
     * Checks if we should ignore this tag per params specified in the
     * constructor.
     *
     * @param t      the tag
     * @param end    whether it's an end tag
     * @param attset the attributes
     * @return true if we should ignore this tag
     */

    private boolean shouldSkipTag(final HTML.Tag t, final boolean end,
                                  final AttributeSet attset) {
        if (endOfHtml) {
            return true;
        }
        endOfHtml = t == HTML.Tag.HTML && end;
        // In implied mode, the first start tag that is not flagged IMPLIED (and matches the start
        // tag, if one was given) begins reading.
        if (!started && insertAfterImplied) {
            if ((firstTagToInsert == null) || (firstTagToInsert == t)) {
                if (attset == null
                        || !Boolean.TRUE.equals(attset.getAttribute(IMPLIED))) {
                    if (!end) {
                        // This is the first tag we've seen which is not implied. Start the content from here.

                        started = true;

                        // Text, or an inline tag while nothing has been written since the start
                        // position, flushes pending content so it is not lost before the first
                        // real tag.
                        if (t == HTML.Tag.CONTENT || (!t.isBlock() && writer.getPosition() - writer.getStartPosition() == 0)) {
                            writer.flushPending();
                        }
                    }
                }
            }
        }
        if (t == firstTagToInsert) {
            started = true;
        }

        // When inserting into existing content, skip everything outside the BODY tag.
        final boolean skipTag = (!started || (insertedContent && !inBody));

        // Track whether we're inside the BODY tag.
        if (t == HTML.Tag.BODY) {
            inBody = !end;
        }
        return skipTag;
    }

    /**
     * Register a tag handler.
     *
     * @param tag     - tag this handler use for.
     * @param handler - tag handler.
     */
    private void registerHandler(final HTML.Tag tag, final TagHandler handler) {
        handlers.put(tag, handler);
    }

    /**
     * Unregistered tags fall back to a new EmptyTagHandler for empty tags, the font handler for
     * formatting extended tags and custom tags (those the config declares come as start and end
     * tags and wrap their text), else the default handler.
     */
    private TagHandler findHandler(final HTML.Tag tag) {
        TagHandler result = handlers.get(tag);
        if (result == null) {
            result = ElementUtils.isEmptyTag(tag) ? new EmptyTagHandler()
                    : tag instanceof ExtendedTag && ((ExtendedTag) tag).isFormatting() || tag instanceof CustomHtmlTag ? fontHandler : defaultHandler;
        }
        return result;
    }

    public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet attrs,
                               final int pos) {
        initial = false;
        if (log.isTraceEnabled()) {
            log.trace("Handle start tag: " + tag);
        }
        final TagHandler handler = findHandler(tag);
        // Inside PRE the preformatted handler stays current so nested tags do not stop
        // line-by-line text handling.
        if (!(currentHandler instanceof PreformattedHandler)) {
            currentHandler = handler;
        }
        if (shouldSkipTag(tag, false, attrs)) {
            return;
        }
        insertFirstTag(tag);
        // IMPLIED is removed only after the skip check has read it, so it never reaches the
        // written element.
        attrs.removeAttribute(IMPLIED);
        handler.startTag(writer, tag, attrs);
    }

    public void handleEndTag(final HTML.Tag tag, final int pos) {
        if (log.isTraceEnabled()) {
            log.trace("Handle end tag: " + tag);
        }
        if (shouldSkipTag(tag, true, null)) {
            return;
        }
        // Inside PRE only the PRE end tag clears the current handler; other end tags leave it in
        // place.
        if ((!(currentHandler instanceof PreformattedHandler) || tag == HTML.Tag.PRE)) {
            currentHandler = null;
        }
        findHandler(tag).endTag(writer, tag);
    }

    public void handleSimpleTag(final HTML.Tag t,
                                final MutableAttributeSet attrs, final int pos) {
        if (shouldSkipTag(t, false, attrs)) {
            return;
        }
        if (log.isTraceEnabled()) {
            log.trace("Handle simple tag: " + t);
        }
        final TagHandler handler = findHandler(t);
        insertFirstTag(t);
        handler.simpleTag(writer, t, attrs);
    }

    /**
     * Lets the handler of <I>firstTagToInsert</I> flush pending content when that tag is reached.
     *
     * @param t tag.
     */
    private void insertFirstTag(final HTML.Tag t) {
        if (t == firstTagToInsert) {
            findHandler(t).flush(writer);
        }
    }

    public void handleText(final char[] data, final int pos) {
        if (log.isTraceEnabled()) {
            log.trace("handleText: " + new String(data));
        }
        if (shouldSkipTag(HTML.Tag.CONTENT, false, null)) {
            return;
        }
        // With no current handler, text goes straight to the writer.
        if (currentHandler != null) {
            currentHandler.text(writer, data);
        } else {
            writer.writeText(data);
        }
    }

    public void handleEndOfLineString(final String eol) {
        editor.putProperty("__EndOfLine__", eol);
    }

    public void handleComment(final char[] data, final int pos) {
        // In implied mode any comment starts reading and flushes pending content.
        if (insertAfterImplied) {
            started = true;
            writer.flushPending();
        }
        // Comments before the first start tag, or before reading starts, are kept as a Vector of
        // strings in the AdditionalComments property instead of being written.
        if (started && !initial) {
            if (currentHandler != null) {
                currentHandler.comment(writer, data);
            } else {
                defaultHandler.comment(writer, data);
            }
        } else {
            Object prop = editor.getProperty("AdditionalComments");
            if (prop == null) {
                prop = new Vector();
                editor.putProperty("AdditionalComments", prop);
            }
            if (prop instanceof Vector) {
                ((Vector<String>) prop).add(new String(data));
            }
        }
    }

    public void flush() throws BadLocationException {

        // For an HR start tag, when the position is the last offset of a paragraph that does not
        // start there (and more text follows), finishing moves one past it into the next
        // paragraph.
        if (editor.getLength() > position + 1
                && firstTagToInsert == HTML.Tag.HR
                && editor.getParagraphElement(position).getEndOffset() == position + 1
                && editor.getParagraphElement(position).getStartOffset() != position) {
            position++;
        }
        writer.finish(position, allowMerging, wantsTrailingNewline);
    }
}
