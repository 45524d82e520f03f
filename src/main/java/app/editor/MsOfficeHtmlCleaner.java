package app.editor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes the Office-only markup out of HTML from Word or Excel. */
public final class MsOfficeHtmlCleaner {

    /** The mode that drops the Word classes and styles; 0 keeps them. */
    private static final int STRIP_STYLES = 1;

    /**
     * DOTALL lets .*? cross line breaks, since conditional comments, XML islands and style blocks
     * span lines.
     */
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern CONDITIONAL = Pattern.compile("<!--\\[if[^\\]]*\\]>.*?<!\\[endif\\]-->", FLAGS);
    private static final Pattern REVEALED = Pattern.compile("<!\\[(if[^\\]]*|endif)\\]>", FLAGS);
    private static final Pattern XML = Pattern.compile("<xml[\\s>].*?</xml>", FLAGS);
    private static final Pattern DECLARATIONS = Pattern.compile("<\\?xml[^>]*>|<(meta|link)\\b[^>]*>", FLAGS);
    private static final Pattern NAMESPACED = Pattern.compile("</?[a-z0-9]+:[a-z0-9_-]+\\b[^>]*>", FLAGS);
    /**
     * Group 3 holds a double-quoted value and group 4 a single-quoted one. An unquoted style value
     * is not matched.
     */
    private static final Pattern STYLE = Pattern.compile("(\\sstyle=)(\"([^\"]*)\"|'([^']*)')", FLAGS);
    /**
     * The leading whitespace goes with the attribute, so no double space is left in the tag.
     */
    private static final Pattern CLASS_OR_LANG = Pattern.compile("\\s(class|lang)=(\"[^\"]*\"|'[^']*'|[^\\s>]*)", FLAGS);
    private static final Pattern STYLE_BLOCK = Pattern.compile("(<style\\b[^>]*>)(.*?)(</style>)", FLAGS);
    private static final Pattern MSO_DECLARATION = Pattern.compile("mso-[a-z-]+\\s*:[^;}]*;?", FLAGS);
    private static final Pattern SPAN = Pattern.compile("<(/?)span\\b\\s*([^>]*)>", FLAGS);
    /** An mso-list paragraph that starts with a bullet in spans (the bullet span holds a spacing span). */
    private static final Pattern LIST_PARAGRAPH = Pattern.compile(
            "<p\\b[^>]*mso-list[^>]*>(<span\\b[^>]*>){1,3}([\u00b7\u00a7\u2022\u00d8o-]|&middot;)(&nbsp;|\\s)*<span\\b.*?</p>", FLAGS);

    private MsOfficeHtmlCleaner() {
    }

    /**
     * Drops conditional comments, XML islands, namespaced tags, meta and link tags, mso-
     * properties and the spans left bare; mode 1 also drops classes, languages and all styles but
     * the mso-list ones that the list import reads.
     */
    public static String clean(final String html, final int mode) {
        // CONDITIONAL runs first and takes whole if...endif comments with their content. REVEALED
        // then drops only the bare markers of the other kind and keeps what lies between them.
        String s = CONDITIONAL.matcher(html).replaceAll("");
        s = REVEALED.matcher(s).replaceAll("");
        s = XML.matcher(s).replaceAll("");
        s = DECLARATIONS.matcher(s).replaceAll("");
        s = NAMESPACED.matcher(s).replaceAll("");
        // Runs after the removals above, so no work is spent on styles inside markup already gone.
        s = cleanStyles(s, mode == STRIP_STYLES);
        s = cleanStyleBlocks(s);
        if (mode == STRIP_STYLES) {
            s = CLASS_OR_LANG.matcher(s).replaceAll("");
        }
        // Runs last. Spans whose style attribute was emptied and removed above are bare by now and
        // get unwrapped too.
        return unwrapBareSpans(s);
    }

    /** The mso- declarations of the style elements go too. */
    private static String cleanStyleBlocks(final String html) {
        final Matcher m = STYLE_BLOCK.matcher(html);
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Only the mso- declarations inside the style element are removed. Selectors and other
            // declarations stay.
            final String rules = MSO_DECLARATION.matcher(m.group(2)).replaceAll("");
            // Quoted so that a $ or backslash in the CSS is copied literally by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + rules + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Spans left with no attributes are taken out, their content kept; not in the bulleted mso-list
     * paragraphs, where the list import finds the bullet by its spans.
     */
    private static String unwrapBareSpans(final String html) {
        final Matcher p = LIST_PARAGRAPH.matcher(html);
        final StringBuilder sb = new StringBuilder();
        int done = 0;
        while (p.find()) {
            // A matched list paragraph is copied unchanged. Only the text between list paragraphs
            // is unwrapped.
            sb.append(unwrapBareSpansIn(html.substring(done, p.start()))).append(p.group());
            done = p.end();
        }
        return sb.append(unwrapBareSpansIn(html.substring(done))).toString();
    }

    private static String unwrapBareSpansIn(final String html) {
        final Matcher m = SPAN.matcher(html);
        final Deque<Boolean> open = new ArrayDeque<Boolean>();
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            final boolean bare;
            // An open tag with no attributes is bare. Its bareness is pushed so the matching close
            // tag is dropped along with it.
            if (m.group(1).isEmpty()) {
                bare = m.group(2).trim().isEmpty();
                open.push(bare);
            } else {
                // A close tag with nothing open on the stack is kept.
                bare = !open.isEmpty() && open.pop();
            }
            m.appendReplacement(sb, bare ? "" : Matcher.quoteReplacement(m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Keeps in each style attribute what the mode keeps; an attribute left empty goes. */
    private static String cleanStyles(final String html, final boolean strip) {
        final Matcher m = STYLE.matcher(html);
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Tested for null rather than for content, because style="" gives an empty group 3,
            // not a null one.
            final boolean doubleQuoted = m.group(3) != null;
            final String value = doubleQuoted ? m.group(3) : m.group(4);
            final StringBuilder kept = new StringBuilder();
            // E.g. style="mso-list:l0 level1 lfo1;margin:0;mso-bidi-font-family:Arial" keeps
            // "mso-list:l0 level1 lfo1;margin:0" in mode 0 and "mso-list:l0 level1 lfo1" in mode
            // 1.
            for (final String declaration : value.split(";")) {
                // Lower-cased only to test the property name. The declaration is kept as written.
                final String property = declaration.trim().toLowerCase();
                if (property.isEmpty()) {
                    continue;
                }
                final boolean list = property.startsWith("mso-list");
                if (list || (!strip && !property.startsWith("mso-"))) {
                    kept.append(kept.length() == 0 ? "" : ";").append(declaration.trim());
                }
            }
            final char quote = doubleQuoted ? '"' : '\'';
            // Kept declarations are joined by ';' with no trailing one. With none kept, the
            // attribute goes along with its leading whitespace.
            final String replacement = kept.length() == 0 ? "" : m.group(1) + quote + kept + quote;
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
