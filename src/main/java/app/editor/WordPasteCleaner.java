package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Handles cleaning of content pasted into the editor from WORD or other
 * external word processors.
 */
public class WordPasteCleaner
{


    static final Log log = LogFactory.getLog(WordPasteCleaner.class);
    /**
     * Group 1 captures the src value up to the closing double quote, so single-quoted or unquoted
     * src attributes never match and are left untouched.
     */
    private static final Pattern imgPattern = Pattern.compile("<img[^>]*src=\"([^>\"]*)\"[^>]*>");
    /**
     * DOTALL lets the lazy match run across line breaks up to the first closing object tag, so a
     * nested object ends the match early.
     */
    private static final Pattern objectPattern = Pattern.compile("<object[^>]*data=\"([^>\"]*)\"[^>]*>.*?</object>",
            Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Editor instance the paste was pasted into.
     */
    final EditorContext editor;

    /**
     * Character encoding to use when cleaning the paste.
     */
    Charset charset;

    /**
     * Styles  of the paste, available after cleaning.
     */
    String styles;

    final PasteFilterChain pasteFilter;

    /**
     * Object URLs are rewritten first, then image URLs, each only when its lower-cased marker
     * occurs in the content and a base URL is given.
     */
    static final BiFunction<String, String, String> cleaners =
    Functions.composeBi(urlRewriteCleaner("<object", objectPattern),
    urlRewriteCleaner("<img", imgPattern));

    /**
     * Resolves the relative URLs captured by group 1 of the pattern against
     * the base URL.
     */
    static final TriFunction<String, String, Pattern, String> attributeRewriter =
    new TriFunction<String, String, Pattern, String>()
    {
        @Override
        public final String apply(String baseUrl, String html, Pattern pattern)
        {
            // The whole matched tag is rebuilt, so text between matches is copied through
            // unchanged by appendReplacement and appendTail.
            Matcher matcher = pattern.matcher(html);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find())
            {
                String tag = matcher.group(0);
                String url = matcher.group(1);
                // URLs with a scheme are left as they are
                if (url.indexOf(':') < 0)
                {
                    // Only the captured src or data value is swapped, by its offset within the tag.
                    int s = matcher.start(1) - matcher.start();
                    tag = tag.substring(0, s) + UrlUtils.resolve(baseUrl, url) + tag.substring(s + url.length());
                }
                // The tag is quoted because a resolved URL may contain '$' or '\' that
                // appendReplacement would otherwise treat as group references.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(tag));
            }
            matcher.appendTail(buffer);
            return buffer.toString();
        }
    };


    /**
     * Creates a new cleaner.
     *
     * @param editor the editor the content is pasted into, may be null
     */
    public WordPasteCleaner(EditorContext editor)
    {
        this.editor = editor;
        // A null editor is allowed here, but the cleaning methods later call the editor without a
        // check, so only construction survives a null editor.
        this.charset = editor == null ? null : editor.getCharset();
        if (charset == null)
        {
            charset = CharsetConstants.DEFAULT_CHARSET;
        }
        // The chain keeps the editor and reads its paste filters on every call, so filters changed
        // after construction still apply.
        this.pasteFilter = new PasteFilterChain(editor);
    }

    /**
     * Sets the character set of clipboard content.
     *
     * @param cs character set of clipboard content
     */
    public final void setCharset(Charset cs)
    {
        charset = cs;
    }

    /**
     * Counts the element itself plus each ancestor; a root element gives 1 and null gives 0.
     */
    private static int depthOf(Element e)
    {
        int result = 0;
        while (e != null)
        {
            e = e.getParentElement();
            result++;
        }
        return result;
    }

    /**
     * Gets the selected content in a HTML format.
     *
     * @param clipboard filter used to convert the exported HTML
     * @param editor the text pane with selection to export to HTML
     * @param config document configuration
     * @return a clean HTML representation of the selection
     * @throws IOException on error exporting table to HTML
     * @throws BadLocationException unexpected
     */
    public static String copySelection(ClipboardFilter clipboard, EditorPane editor, EditorConfig config)
            throws IOException, BadLocationException
    {
        CaretExtended caret = (CaretExtended) editor.getCaret();
        EditDocument doc = (EditDocument) editor.getDocument();


        // For table selection copy, just extract the cells.
        String copiedHTML;
        if (caret.isTableSelection())
        {
            log.debug("Copying table selection.");
            List<Element> selected = caret.getSelectedCells();
            // Any selected cell identifies the table, so the selection must hold at least one cell
            // or next() throws.
            Element table = SpanAttributes.getTableOf(selected.iterator().next());
            TableGrid grid = new TableGrid(table);
            copiedHTML = grid.toHtmlExcluding(selected);

        } else
        {
            Element start = caret.getStartElement();
            Element end = caret.getEndElement();
            int pos = editor.getSelectionStart();
            int length = editor.getSelectionEnd() - pos;

            boolean wrapInP = false;
            // If start and end are in different elements, make no assumption about
            // partially selcted nodes and copy all html tags from the between
            // the source tags.
            List<String> parents;
            if (start != end)
            {
                Element it = end;
                Element m = start;

                Element result = null;
                // Walks the deeper element upward until both sit at the same depth, then moves
                // both up together until they meet at the common ancestor.
                while (m != it)
                {
                    // Leaving early keeps result null when the two elements share no ancestor.
                    if (m == null || it == null)
                    {
                        break;
                    }
                    int r0 = depthOf(m);
                    int r1 = depthOf(it);
                    if (r0 == r1)
                    {
                        m = m.getParentElement();
                    } else if (r0 > r1)
                    {
                        m = m.getParentElement();
                        continue;
                    }
                    it = it.getParentElement();
                }
                // When the loop ends with both null, m equals it and result becomes null as well.
                if (m == it)
                {
                    result = m;
                }
                parents = AttributeCopier.getAncestors(result);
                if (ElementUtils.getHtmlTag(result) == HTML.Tag.TH || ElementUtils.getHtmlTag(result) == HTML.Tag.TD)
                {
                    // A cell ancestor is listed first so the copied fragment is wrapped inside its
                    // cell tag.
                    parents.add(0, ElementUtils.getHtmlTag(result).toString());
                } else if (ElementUtils.getHtmlTag(start) == HTML.Tag.CONTENT && ElementUtils.getHtmlTag(end) == HTML.Tag.CONTENT && result == start.getParentElement())
                {
                    // When both ends are content runs under one parent, that parent tag is added
                    // and the text is later wrapped in a paragraph with fragment markers.
                    parents.add(0, ElementUtils.getHtmlTag(result).toString());
                    wrapInP = true;
                }
            } else
            {
                parents = AttributeCopier.getAncestors(start);
            }

            StringWriter w = new StringWriter();
            AttributeCopier copier = AttributeCopier.copyToWriter(w, doc, pos, length, config,
                 Optional.empty());
            copier.write();
            String out = w.toString();
            // Conversion runs before wrapping, so the ancestor tags added next are not passed
            // through the clipboard filter.
            out = clipboard.convert(out);
            out = AttributeCopier.wrap(out, parents);
            if (wrapInP)
            {
                out = "<p><!--startfragment-->" + out + "<!--endfragment--></p>";
            }
            copiedHTML = out;
        }
        return copiedHTML;
    }

    static String extractStyleBlock(String content)
    {
        String styles = "";

        // Only the first style block is read; the search is case-insensitive, but the substring is
        // cut from the original text.
        int x = content.toLowerCase().indexOf("<style");
        if (x >= 0)
        {
            if (content.toLowerCase().indexOf("</style", x) >= 0)
            {
                int ex = content.toLowerCase().indexOf("</style", x);
                // The end index is one past the '>' after the closing tag; with no '>' it becomes
                // 0 and substring throws.
                styles = ClipboardFilter.extractStyleTags(content.substring(x, content.indexOf('>', ex) + 1));
            }
        }
        return styles;
    }

    public final String getStyles()
    {
        return styles;
    }

    /**
     * Transform HTML from clipboard to editor markup.
     *
     * @param content clipboard content in HTML format
     * @param importType method of clean
     * @param policy style rules from the current document
     * @return filtered content
     */
    public final String runCleaning(String content, ImportMode importType, StyleSheet policy)
    {
        LoadMonitor mon = editor.getLoadMonitor();
        // The editor must not be null here; the task is run through the editor's load monitor.
        return mon.runTimed(new CleanTask(this, content, null, importType, policy, mon));
    }

    private static BiFunction<String, String, String> urlRewriteCleaner(String marker, Pattern p)
    {
        return new ConditionalReplacer(marker, p);
    }

    /**
     * Transforms word HTML into editor markup.
     *
     * @param importType method of clean
     * @param policy style rules from the current document
     * @param content HTML paste from word
     * @return filtered content
     */
    public final String clean(ImportMode importType, StyleSheet policy, String content)
    {
        log.debug("Clean word");

        String out = runCleaning(content, importType, policy);
                // Clear the styles if we're doing plain html.
        if (importType == ImportMode.HTML_CLEAN)
        {
            // Plain HTML cleaning keeps no styles, whatever the task left in the styles field.
            styles = null;
        }

        return out;
    }


}
