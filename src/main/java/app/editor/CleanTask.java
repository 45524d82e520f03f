/*
 * Turns pasted HTML into editor markup for a WordPasteCleaner in a single get() call. The content
 * passes through the editor's paste filters and then a configured HtmlFilter, using a charset
 * taken from any meta tag. The result is trimmed to its fragment markers and run through the
 * shared URL cleaners. Depending on the import mode, it then prunes pasted styles, inlines them,
 * or makes table borders visible. The task reads and writes the owning cleaner's charset and
 * styles fields, so getStyles() reflects the last run.
 */
package app.editor;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.StyleSheet;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

/**
 * Runs the cleaning of pasted content for a {@link WordPasteCleaner}.
 */
final class CleanTask extends Supplier<String>
{
    /**
     * Owning cleaner; get() uses its paste filters, editor and charset, and leaves its charset and
     * styles fields changed.
     */
    private final WordPasteCleaner cleaner;
    private final String input;
    private String baseHref;
    private final ImportMode mode;
    /**
     * Style names of the current document; in embedded mode, pasted selectors that this sheet
     * already names are dropped.
     */
    private final StyleSheet policy;
    private final LoadMonitor monitor;


    CleanTask(WordPasteCleaner self, String input, String baseHref,  ImportMode mode,

      StyleSheet policy, LoadMonitor monitor)
    {
        this.cleaner = self;
        this.input = input;
        this.baseHref = null;
        this.mode = mode;
        this.policy = policy;
        this.monitor = monitor;
    }

    @Override
    public final String get()
    {
        final ImportMode importMode = mode;
        final String href = baseHref;
        final String source = input;
        final WordPasteCleaner cleaner = this.cleaner;
        final LoadMonitor monitor = this.monitor;
        final StyleSheet policy = this.policy;
        // Filter the paste
        StringBuilder sb = new StringBuilder(cleaner.pasteFilter.filter(source));
        // The editor config decides HTML or XML output and is read again later when pasted styles
        // are written back.
        EditorConfig conf = cleaner.editor.getConfig();
        HtmlFilter filter = new HtmlFilter(conf, monitor);
        HtmlFilters.attach(filter, conf.getBaseHref());
        filter.setIgnoreScripts(false);
        filter.applyDefaults();
        filter.setConvertTables(false);
        filter.normalize();
        filter.setEmitHtml(!conf.isOutputXmlSyntax());
        filter.setCollapseWhitespace(true);
        filter.removeEmptyTags();
        filter.setCleanMode(importMode == ImportMode.HTML_CLEAN);
        // Lower-cased copy used only to find meta tags and a body tag; sb keeps the original case
        // for processing.
        String html = sb.toString().toLowerCase();


        // find the charset attribute from any meta tags.
        for (int metaPos = html.indexOf("<meta"); metaPos >= 0;  metaPos = html.indexOf("<meta", 1 +
          metaPos))
        {
            // A meta tag without a closing '>' is skipped, and the loop still advances from
            // metaPos + 1.
            int metaEnd = html.indexOf('>', metaPos);
            if (metaEnd < 0)
               continue;

            String metaTag = html.substring(metaPos, metaEnd);
            int contentTypeIndex = metaTag.indexOf("http-equiv");
            // Tests use > 0 because the tag text begins with <meta, so these keywords can never
            // sit at index 0.
            if (contentTypeIndex > 0)
            {
                if (metaTag.indexOf("content-type") > 0)
                {
                    int charsetIndex = metaTag.indexOf("charset=");
                    if (charsetIndex > 0)
                    {
                        int v = metaTag.indexOf('"', charsetIndex);
                        if(v > 0)
                        {
                            // Example: for charset=utf-8" the name runs from just past the
                            // 8-character charset= to the quote, giving utf-8 (already
                            // lower-cased).
                            String charsetName = metaTag.substring(charsetIndex + 8, v).trim();
                            if (Charset.isSupported(charsetName))
                            {
                                cleaner.charset = Charset.forName(charsetName);
                            }
                            else
                            {
                                WordPasteCleaner.log.debug(new StringBuilder().append("Unsupported encoding: ").append
                                (charsetName).append(", using platform default encoding").toString());
                            }
                            // The first meta tag with a quoted charset ends the search, whether or
                            // not that charset is supported.
                            break;
                        }
                    }
                }
            }
        }

        // A bare fragment gets an html/body shell. If it starts with <li it is first put in a ul
        // with fragment markers, so the list items have a parent and the markers can cut the ul
        // away later.
        if (!html.contains("<body"))
        {
            html = sb.toString().trim();
            if (html.startsWith("<li"))
            {
                sb.insert(0, "<ul><!--startfragment-->");
                sb.append("<!--endfragment--></ul>");
            }
            sb.insert(0, "<html><head></head><body>");
            sb.append("</body></html>");
        }

        // Clean the content
        StringReader sr = new StringReader(sb.toString());
        // The charset from the meta tag, or the cleaner's own, comes first; the editor's charset
        // is used as the fallback.
        filter.setCharset(cleaner.charset);
        filter.setFallbackCharset(cleaner.editor.getCharset());
        StringWriter writer = new StringWriter();
        filter.process(sr, writer, sb.length(), cleaner.editor.getCustomTags());
        String cleaned = writer.toString();
        // Extract styles
        if (importMode == ImportMode.HTML_STYLED_EMBEDDED || importMode == ImportMode.HTML_STYLED_INLINE)
        {
            // The style block is read from the processed output before the head is cut away below.
            cleaner.styles = WordPasteCleaner.extractStyleBlock(cleaned);
        }
        // Extract the range from start and end fragment markers, if present.
        int start = cleaned.toLowerCase().indexOf("<!--startfragment-->") + 20;
        int end = cleaned.toLowerCase().indexOf("<!--endfragment-->");
        
        if (start > 0 && end > 0)
        {
            String content = cleaned.substring(start, end);
            int tbl = content.toLowerCase().indexOf("<table");
            // With no <table, tbl is -1 and both tests pass, so the marked range is kept. With a
            // table, the range is kept only if <tr and <td don't come before it.
            if (content.toLowerCase().indexOf("<tr") >= tbl && content.toLowerCase().indexOf("<td") >= tbl)
            {
                cleaned = content;
            }

        }
        // Markers are stripped whether or not the marked range was used.
        cleaned = TextUtils.replace(cleaned, "<!--startfragment-->", "");
        cleaned = TextUtils.replace(cleaned, "<!--endfragment-->", "").trim();

        String replacement = WordPasteCleaner.cleaners.apply(href, cleaned);

        if(cleaner.styles != null && importMode == ImportMode.HTML_STYLED_EMBEDDED)
        {
            // Add the extracted classes to the document
            EditorStyleSheet sheet = EditorStyleSheet.createDefault(false);
            sheet.addRule(cleaner.styles);


            // Records the selectors the pasted markup actually uses. For example, <p class="x">
            // adds p.x and .x, and a tag without a class adds its bare name.
            Vector usedSelectors = new Vector();
            Pattern tagPattern = Pattern.compile("<([^/][^>\\s]*)[^>]*>");
            Pattern cls = Pattern.compile("\\sclass=([\"|\']?)([^>\"]*)(\\1)[\\s|>]");

            for (Matcher m = tagPattern.matcher(replacement); m.find(); )
            {
                Matcher classMatcher = cls.matcher(m.group());

                if (classMatcher.find())
                {
                // Add a classname qualifier for this tag
                    usedSelectors.add((m.group(1) + '.' + classMatcher.group(2)).toLowerCase());
                // Add just the class
                usedSelectors.add(new StringBuilder().append(".").append(classMatcher.group(2)).toString());
                }
                else
                {
                usedSelectors.add(m.group(1).toLowerCase());
                }
            }

            // Remove any rules that match existing styles
            for (Enumeration docStyles = policy.getStyleNames(); docStyles.hasMoreElements(); )
            {
                String name = docStyles.nextElement().toString();
                while (usedSelectors.removeElement(name.toLowerCase())) {}
            }

            // Remove all but the used styles
            for (Enumeration pastedStyles = sheet.getStyleNames(); pastedStyles.hasMoreElements(); )
            {
                Object styleName = pastedStyles.nextElement();
                // Pasted rules with unused selectors are removed, except anchor rules whose names
                // start with a:.
                if (!usedSelectors.contains(styleName.toString().toLowerCase()) && !styleName
                .toString().toLowerCase().startsWith("a:"))
                {
                    sheet.removeStyle(styleName.toString());
                }
            }

            // createDefault adds a default rule that is not part of the paste.
            sheet.removeStyle("default");

            // Write out only the style definitions
            StringBuffer buffer = new StringBuffer();
            sheet.writeStyles(buffer, "\n", false, false, conf.isOutputXmlSyntax(), "  ", false);
            // styles now holds only the surviving pasted rules, wrapped and extracted again as a
            // style block.
            cleaner.styles = WordPasteCleaner.extractStyleBlock(buffer.toString());
            WordPasteCleaner.log.debug(new StringBuilder().append("Styles: ").append(cleaner.styles).toString());
        }
        else if (importMode != ImportMode.HTML_STYLED_INLINE)
        {
        // Styles are only kept for inlining
            cleaner.styles = null;
        }

        // If html or body tags remain, strip them
        if (replacement.contains("<body"))
        {
            // Keeps the text after the '>' that closes the first <body tag, then cuts at </body>.
            int bodyStart = replacement.indexOf('>', replacement.indexOf("<body")) + 1;
            replacement = replacement.substring(bodyStart, replacement.length()).trim();
            
            if (replacement.contains("</body>"))
            replacement = replacement.substring(0, replacement.indexOf("</body>")).trim();
        }

        // Inline mode merges the rules into style attributes and clears styles, so getStyles()
        // returns null afterwards.
        if (importMode == ImportMode.HTML_STYLED_INLINE && cleaner.styles != null)
        {
            InlineStyleFilter styleFilter = new InlineStyleFilter(conf.isOutputXmlSyntax());
            replacement = styleFilter.applyInlineStyles(cleaner.styles, replacement);
            cleaner.styles = null;
        }
        else if (importMode == ImportMode.HTML_CLEAN)
        {
        // convert border widths from 0 to 1 so they can be seen
            Pattern pattern = Pattern.compile("(<table[^>]*) border=['\"]?0['\"]?");
            Matcher matcher = pattern.matcher(replacement);
            // Example: <table border=0> becomes <table border='1'>.
            replacement = matcher.replaceAll("$1 border='1'");
        }

        return replacement;
    }
}
