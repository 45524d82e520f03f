/*
 * Reads pasted HTML whole, cuts it into tokens with a hand-written scanner, then replays the
 * tokens through a Run that rewrites each one according to the mode flags. The setters and
 * applyDefaults must run before process: each Run reads the flags as it works and picks its
 * charset when it is built. In normalize mode the Run keeps a stack of Frames, one per open
 * element, and holds each element's output until it closes, so implied closes, unclosed tags and
 * empty elements can be settled there; otherwise tags go straight into the root frame. Text and
 * attribute values pass through encode, and decode turns references back into characters.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.EditorConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Entity;
import javax.swing.text.html.parser.ParserDelegator;

/** Cleans pasted HTML: balances its tags and leaves out what the paste mode does not keep. */
public final class HtmlFilter {

    /**
     * Elements without content: their start tag gets an HTML or XHTML ending, and end tags of
     * these names are dropped.
     */
    static final Set<String> VOID = set("area", "base", "basefont", "br", "col", "embed", "frame", "hr", "img",
            "input", "isindex", "link", "meta", "param", "source", "track", "wbr");
    /** Read as raw text up to their end tag. */
    static final Set<String> RAW = set("script", "style", "xml", "textarea", "title");
    /** Left out with their content in every mode. */
    private static final Set<String> DROPPED = set("xml", "meta", "link", "base", "title");
    /**
     * Formatting tags: closeImplied looks past these to find an open p, and close may remove them
     * when empty.
     */
    private static final Set<String> INLINE = set("a", "abbr", "acronym", "b", "big", "cite", "code", "dfn", "em",
            "font", "i", "kbd", "q", "s", "samp", "small", "span", "strike", "strong", "sub", "sup", "tt", "u", "var");
    /** Besides the inline tags, these go when they hold nothing. */
    private static final Set<String> EMPTY_BLOCKS = set("address", "blockquote", "center", "div", "dl", "h1", "h2",
            "h3", "h4", "h5", "h6", "li", "ol", "p", "pre", "table", "tbody", "tfoot", "thead", "tr", "ul");
    /** Start tags that end an open paragraph. */
    private static final Set<String> CLOSES_P = set("address", "blockquote", "center", "dd", "dir", "div", "dl",
            "dt", "fieldset", "form", "h1", "h2", "h3", "h4", "h5", "h6", "hr", "li", "menu", "ol", "p", "pre",
            "table", "ul");
    /** An end tag looks for its start tag no further down than these. */
    private static final Set<String> SCOPES = set("html", "body", "table", "td", "th", "caption");
    /**
     * With convertTables, start and end tags of these are both skipped, so only the cell content
     * is left, which written turns into p.
     */
    private static final Set<String> TABLE_PARTS = set("table", "tbody", "thead", "tfoot", "tr", "col", "colgroup",
            "caption");
    /**
     * In clean mode, attributes with these names in any case, or with a colon in the name, are
     * left out of start tags.
     */
    private static final Set<String> CLEAN_ATTRIBUTES = set("style", "class", "lang");
    /**
     * A complete reference with its semicolon: decimal, hexadecimal, or a name starting with a
     * letter; group 1 is the part between & and ;, so "&#x41;" gives "#x41" and "&amp;" gives
     * "amp".
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[A-Za-z][A-Za-z0-9]*);");
    private static final Pattern WHITESPACE = Pattern.compile("[ \t\r\n\f]+");
    /**
     * Compared in lower case; these comments are kept even in clean mode.
     */
    private static final String[] FRAGMENT_MARKERS = {"<!--startfragment-->", "<!--endfragment-->"};

    /**
     * Read only by applyDefaults.
     */
    private final EditorConfig config;
    /**
     * May be null, and then no timeout checks are made.
     */
    private final LoadMonitor monitor;
    /**
     * Applied in the order added, each one given the value the one before returned.
     */
    private final List<BiFunction<String, String, String>> attributeFilters =
            new ArrayList<BiFunction<String, String, String>>();
    private boolean ignoreScripts = true;
    private boolean convertTables;
    private boolean normalize;
    /**
     * Also decides how a bare attribute is written.
     */
    private boolean emitHtml = true;
    private boolean collapseWhitespace;
    private boolean removeEmpty;
    private boolean cleanMode;
    private boolean numericEntities;
    private boolean quoteMarks;
    private boolean logicalEmphasis;
    private Charset charset;
    private Charset fallbackCharset;

    /**
     * Nothing is taken from the configuration until applyDefaults runs.
     */
    public HtmlFilter(final EditorConfig config, final LoadMonitor monitor) {
        this.config = config;
        this.monitor = monitor;
    }

    /** True leaves scripts as they are; false leaves them out. */
    public void setIgnoreScripts(final boolean ignoreScripts) {
        this.ignoreScripts = ignoreScripts;
    }

    /** Takes the htmlFilter settings of the configuration: entities, quote marks, emphasis, syntax. */
    public void applyDefaults() {
        numericEntities = config.isNumericEntities();
        quoteMarks = config.isQuoteMarks();
        logicalEmphasis = config.isLogicalEmphasis();
        // This overrides an earlier setEmitHtml; a later setEmitHtml overrides it in turn.
        emitHtml = !config.isOutputXmlSyntax();
    }

    /** True turns tables into paragraphs, one per cell. */
    public void setConvertTables(final boolean convertTables) {
        this.convertTables = convertTables;
    }

    /** Balances the tags and writes names in lower case and values quoted. */
    public void normalize() {
        // There is no way to turn this off again for this instance.
        normalize = true;
    }

    /** True writes HTML (&lt;br&gt;), false XHTML (&lt;br /&gt;). */
    public void setEmitHtml(final boolean emitHtml) {
        this.emitHtml = emitHtml;
    }

    /**
     * Runs of whitespace in text become one space, except inside an open pre or textarea frame;
     * frames exist only in normalize mode.
     */
    public void setCollapseWhitespace(final boolean collapseWhitespace) {
        this.collapseWhitespace = collapseWhitespace;
    }

    /** Leaves out formatting and block tags that hold no text. */
    public void removeEmptyTags() {
        removeEmpty = true;
    }

    /** True leaves out styles, classes, spans, fonts and comments. */
    public void setCleanMode(final boolean cleanMode) {
        this.cleanMode = cleanMode;
    }

    /** Characters this charset cannot hold are written as numeric references. */
    public void setCharset(final Charset charset) {
        this.charset = charset;
    }

    /** Used when no charset is set. */
    public void setFallbackCharset(final Charset fallbackCharset) {
        this.fallbackCharset = fallbackCharset;
    }

    /** Each attribute value passes through the filter, given the attribute name and value. */
    public void addAttributeFilter(final BiFunction<String, String, String> filter) {
        attributeFilters.add(filter);
    }

    /**
     * Filters the HTML read from in into out. Tags the custom tags hold (their text between the
     * brackets) are written as they came.
     */
    public void process(final Reader in, final Writer out, final int length, final Map<String, String> customTags) {
        try {
            // The input is read to its end whatever length says; length only sizes the buffer,
            // with 16 as the least.
            final StringBuilder text = new StringBuilder(Math.max(length, 16));
            final char[] buffer = new char[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            // The whole result is written in one call, after every token has been filtered.
            out.write(new Run(customTags).filter(tokenize(text.toString())));
            out.flush();
        } catch (IOException e) {
            // Wrapped so that process declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }

    // ---- the run over the tokens

    /** One open element and the output gathered inside it. */
    private static final class Frame {
        /**
         * Null only for the root frame.
         */
        final String name;
        final String startTag;
        /**
         * The name the end tag is written with, such as strong for a b read with logical emphasis.
         */
        final String endName;
        /**
         * Set when the start tag has a name or id; such an element is never removed as empty.
         */
        final boolean anchor;
        final StringBuilder content = new StringBuilder();
        /**
         * Turns true once a tag, a comment or text holding more than whitespace is appended;
         * whitespace alone leaves it false.
         */
        boolean hasContent;

        Frame(final String name, final String startTag, final String endName, final boolean anchor) {
            this.name = name;
            this.startTag = startTag;
            this.endName = endName;
            this.anchor = anchor;
        }
    }

    /**
     * One pass over one token list, built afresh by each process call.
     */
    private final class Run {
        private final List<Frame> stack = new ArrayList<Frame>();
        private final Set<String> customTags;
        private final CharsetEncoder encoder;

        Run(final Map<String, String> customTags) {
            // Only the map's values are kept; a tag is passed through when its text between the
            // brackets equals one of them.
            synchronized (customTags) {
                this.customTags = new HashSet<String>(customTags.values());
            }
            final Charset cs = charset != null ? charset : fallbackCharset;
            // A null encoder means no character is turned into a reference for the charset's sake;
            // a charset that cannot encode also gives null.
            this.encoder = cs == null || !cs.canEncode() ? null : cs.newEncoder();
            // The root frame stays at index 0; every stack loop stops above it, so it is never
            // matched or closed.
            stack.add(new Frame(null, "", null, false));
        }

        String filter(final List<Token> tokens) {
            int count = 0;
            for (int i = 0; i < tokens.size(); i++) {
                // The counter only moves when there is a monitor, so checks come every 256 tokens.
                if (monitor != null && ++count % 256 == 0) {
                    monitor.checkTimeout();
                }
                final Token token = tokens.get(i);
                // Comparison is on the text between the brackets: "<foo x>" is checked as "foo x".
                // A matching tag, comment or declaration is written unchanged.
                if (token.kind != Token.TEXT && customTags.contains(token.inner())) {
                    append(token.raw, true);
                } else if (token.kind == Token.TEXT) {
                    text(token.raw);
                } else if (token.kind == Token.COMMENT) {
                    comment(token.raw);
                } else if (token.kind == Token.START) {
                    // start may use the raw text and end tag after this token; it gives the index
                    // of the last one used, so the loop's increment steps past them.
                    i = start(token, tokens, i);
                } else if (token.kind == Token.END) {
                    // Tokens of kind OTHER, such as a doctype, match no branch and are dropped.
                    end(token.name.toLowerCase());
                }
            }
            // Elements still open at the end are closed here, so each gets an end tag or is
            // removed as empty.
            while (stack.size() > 1) {
                close();
            }
            return stack.get(0).content.toString();
        }

        private void text(final String raw) {
            String text = raw;
            if (collapseWhitespace && !inside("pre") && !inside("textarea")) {
                text = WHITESPACE.matcher(text).replaceAll(" ");
            }
            // Escaping comes after collapsing; whitespace-only text is kept but does not make the
            // element hold content.
            append(encode(text, false), text.trim().length() > 0);
        }

        private void comment(final String raw) {
            final String lower = raw.toLowerCase();
            final boolean marker = lower.equals(FRAGMENT_MARKERS[0]) || lower.equals(FRAGMENT_MARKERS[1]);
            if (marker || !cleanMode) {
                append(raw, true);
            }
        }

        /** Gives the index of the last token used. */
        private int start(final Token token, final List<Token> tokens, final int index) {
            final String name = token.name.toLowerCase();
            // tokenize puts a raw element's text in the token right after its start tag; it is
            // taken only when that token is text.
            final String rawText = index + 1 < tokens.size() && RAW.contains(name)
                    && tokens.get(index + 1).kind == Token.TEXT ? tokens.get(index + 1).raw : null;
            // The index of the last token used so far.
            final int next = rawText == null ? index : index + 1;
            final boolean skipped = DROPPED.contains(name) || (name.equals("script") && !ignoreScripts)
                    || (name.equals("style") && cleanMode);
            if (skipped) {
                // Skips the text and the matching end tag: for tokens "<title>", "x", "</title>"
                // starting at 0 this gives 2.
                return RAW.contains(name) ? skipEnd(name, tokens, next) : next;
            }
            // Prefixed tags such as o:p, span and font in clean mode, table parts when converting,
            // and an html, head or body already open are dropped while their content stays.
            if (name.indexOf(':') >= 0 || (cleanMode && (name.equals("span") || name.equals("font")))
                    || (convertTables && TABLE_PARTS.contains(name))
                    || (normalize && isStructure(name) && inside(name))) {
                return next;
            }
            if (normalize) {
                // Must come before the push, so the new element opens beside the one it ends and
                // not inside it.
                closeImplied(name);
            }
            final String written = written(name);
            final String tag = startTag(token, written);
            if (VOID.contains(name)) {
                // The tag always ends in '>', which is cut and put back in the asked style: "<br>"
                // becomes "<br />" for XHTML.
                append(tag.substring(0, tag.length() - 1) + (emitHtml ? ">" : " />"), true);
                return next;
            }
            if (!normalize) {
                // Without normalize, a raw element goes out at once: start tag, its text
                // unescaped, and an end tag in the source's spelling.
                append(RAW.contains(name) ? tag + (rawText == null ? "" : rawText) + "</" + token.name + ">" : tag,
                        true);
                return RAW.contains(name) ? skipEnd(name, tokens, next) : next;
            }
            // attribute gives "" for a bare attribute, so "<a name>" also counts as an anchor.
            final boolean anchor = token.attribute("name") != null || token.attribute("id") != null;
            final Frame frame = new Frame(name, tag, written, anchor);
            if (rawText != null) {
                // Raw text goes in unescaped.
                frame.content.append(rawText);
                frame.hasContent = true;
            }
            stack.add(frame);
            // Such a frame closes at once, so "<p/>" comes out as "<p></p>", or as nothing when
            // empty tags are removed.
            if (RAW.contains(name) || token.selfClosing) {
                // These end at once; a raw element's end tag is skipped below.
                close();
                return RAW.contains(name) ? skipEnd(name, tokens, next) : next;
            }
            return next;
        }

        /**
         * Gives index + 1 when the next token is the end tag of this name in any case, else index
         * unchanged.
         */
        private int skipEnd(final String name, final List<Token> tokens, final int index) {
            final int next = index + 1;
            return next < tokens.size() && tokens.get(next).kind == Token.END
                    && tokens.get(next).name.equalsIgnoreCase(name) ? next : index;
        }

        private void end(final String name) {
            if (name.indexOf(':') >= 0 || (cleanMode && (name.equals("span") || name.equals("font")))
                    || (convertTables && TABLE_PARTS.contains(name)) || VOID.contains(name)) {
                return;
            }
            if (!normalize) {
                append("</" + written(name) + ">", true);
                return;
            }
            // Searches from the innermost frame; on a match that frame and all above it close. A
            // scope element stops the search after its own name is checked, so "</b>" inside a td
            // leaves a b outside the table open; an end tag with no match is dropped.
            for (int i = stack.size() - 1; i > 0; i--) {
                final String open = stack.get(i).name;
                if (open.equals(name)) {
                    while (stack.size() > i) {
                        close();
                    }
                    return;
                }
                if (SCOPES.contains(open)) {
                    return;
                }
            }
        }

        /** Closes what a start tag of this name ends: an open p, li, cell, row or option. */
        private void closeImplied(final String name) {
            // A body start tag closes an open head, searching no further down than html.
            if (name.equals("body") && inside("head")) {
                closeThrough("head", set("html"));
            } else if (name.equals("li")) {
                // A new li closes the open one, but never one outside the nearest ul, ol or table.
                closeThrough("li", set("ul", "ol", "table"));
            } else if (name.equals("dt") || name.equals("dd")) {
                // Closes whichever of dd and dt is innermost: with the stack root, dl, dt, b, dd
                // gives -1 and dt gives 2, so b and dt close.
                closeThrough(stackHas("dd") > stackHas("dt") ? "dd" : "dt", set("dl", "table"));
            } else if (name.equals("td") || name.equals("th")) {
                closeThrough(stackHas("td") > stackHas("th") ? "td" : "th", set("tr", "table"));
            } else if (name.equals("tr")) {
                closeThrough("tr", set("table", "tbody", "thead", "tfoot"));
            } else if (name.equals("tbody") || name.equals("thead") || name.equals("tfoot")) {
                // A new section first closes an open row, or an open section of its own name when
                // there is no row, then any section still open in the table.
                closeThrough(stackHas("tr") >= 0 ? "tr" : name, set("table"));
                for (final String part : new String[] {"tbody", "thead", "tfoot"}) {
                    closeThrough(part, set("table"));
                }
            } else if (name.equals("option")) {
                closeThrough("option", set("select"));
            }
            // Frames of inline tags are passed over; when the first other frame is a p, it closes
            // with the inline frames inside it. With the stack root, p, b, a div start tag closes
            // b and p, and the div opens beside the p.
            if (CLOSES_P.contains(name)) {
                int i = stack.size() - 1;
                while (i > 0 && INLINE.contains(stack.get(i).name)) {
                    i--;
                }
                if (i > 0 && stack.get(i).name.equals("p")) {
                    while (stack.size() > i) {
                        close();
                    }
                }
            }
        }

        /**
         * Closes the innermost frame of this name with all frames above it, unless a stop name
         * comes first; nothing happens when neither is found.
         */
        private void closeThrough(final String name, final Set<String> stops) {
            for (int i = stack.size() - 1; i > 0; i--) {
                final String open = stack.get(i).name;
                if (open.equals(name)) {
                    while (stack.size() > i) {
                        close();
                    }
                    return;
                }
                if (stops.contains(open)) {
                    return;
                }
            }
        }

        /**
         * The index of the innermost frame with this name, or -1; index 0 is skipped because the
         * root frame has no name.
         */
        private int stackHas(final String name) {
            for (int i = stack.size() - 1; i > 0; i--) {
                if (stack.get(i).name.equals(name)) {
                    return i;
                }
            }
            return -1;
        }

        private boolean inside(final String name) {
            return stackHas(name) > 0;
        }

        /** Ends the innermost element; one that holds nothing goes when empty tags are removed. */
        private void close() {
            // The frame's whole output is appended to its parent as one string.
            final Frame frame = stack.remove(stack.size() - 1);
            final boolean removable = INLINE.contains(frame.name) || EMPTY_BLOCKS.contains(frame.name);
            // Removed only with removeEmpty on, for a listed tag, with no content and no anchor:
            // "<b> </b>" holds only whitespace, so the b goes and one space is left in the parent.
            if (removeEmpty && removable && !frame.hasContent && !frame.anchor) {
                // Spaces inside an empty inline tag still part the words around it.
                if (INLINE.contains(frame.name) && frame.content.length() > 0) {
                    // Appended as non-content, so the space alone does not keep the parent from
                    // being empty.
                    append(" ", false);
                }
                return;
            }
            append(frame.startTag + frame.content + "</" + frame.endName + ">", true);
        }

        /**
         * Goes into the innermost frame; the flag is ORed, so once true it stays true.
         */
        private void append(final String text, final boolean content) {
            final Frame top = stack.get(stack.size() - 1);
            top.content.append(text);
            top.hasContent |= content;
        }

        private String startTag(final Token token, final String written) {
            // In normalize mode the renamed lower-case name is written, otherwise the name as the
            // source spelled it.
            final StringBuilder tag = new StringBuilder("<").append(normalize ? written : token.name);
            for (final String[] attribute : token.attributes) {
                final String name = normalize ? attribute[0].toLowerCase() : attribute[0];
                if (cleanMode && (CLEAN_ATTRIBUTES.contains(name.toLowerCase()) || name.indexOf(':') >= 0)) {
                    continue;
                }
                String value = attribute[1];
                // A bare attribute has a null value and passes no filter.
                if (value != null) {
                    for (final BiFunction<String, String, String> filter : attributeFilters) {
                        // Filters get the name in lower case and the value before it is escaped.
                        value = filter.apply(name.toLowerCase(), value);
                    }
                }
                tag.append(' ').append(name);
                if (value != null) {
                    tag.append("=\"").append(encode(value, true)).append('"');
                } else if (!emitHtml) {
                    // In XHTML a bare attribute takes its name as value: checked becomes
                    // checked="checked".
                    tag.append("=\"").append(name).append('"');
                }
            }
            return tag.append('>').toString();
        }

        /** Entities stay as they are (numeric when asked); stray &amp;, &lt; and &gt; are escaped. */
        private String encode(final String text, final boolean attribute) {
            final StringBuilder sb = new StringBuilder(text.length());
            final Matcher entity = ENTITY.matcher(text);
            for (int i = 0; i < text.length(); ) {
                final int c = text.codePointAt(i);
                // An '&' that starts a whole reference is copied (made numeric when asked), and
                // matching resumes after it; "a & b &amp; c" gives "a &amp; b &amp; c".
                if (c == '&' && entity.region(i, text.length()).lookingAt()) {
                    sb.append(numericEntities ? numeric(entity.group()) : entity.group());
                    i = entity.end();
                    continue;
                }
                if (c == '&') {
                    sb.append("&amp;");
                } else if (c == '<') {
                    sb.append("&lt;");
                } else if (c == '>') {
                    sb.append("&gt;");
                } else if (c == '"' && (attribute || quoteMarks)) {
                    sb.append("&quot;");
                } else if (encoder != null && !encoder.canEncode(new String(Character.toChars(c)))) {
                    sb.append("&#").append(c).append(';');
                } else {
                    sb.appendCodePoint(c);
                }
                i += Character.charCount(c);
            }
            return sb.toString();
        }
    }

    /**
     * Expects a lower-case name: b becomes strong and i em with logical emphasis, td and th become
     * p when tables are converted.
     */
    private String written(final String name) {
        if (logicalEmphasis && name.equals("b")) {
            return "strong";
        }
        if (logicalEmphasis && name.equals("i")) {
            return "em";
        }
        if (convertTables && (name.equals("td") || name.equals("th"))) {
            return "p";
        }
        return name;
    }

    private static boolean isStructure(final String name) {
        return name.equals("html") || name.equals("head") || name.equals("body");
    }

    /** A named entity as a numeric one, when the HTML DTD knows it. */
    private static String numeric(final String entity) {
        // Numeric references are returned unchanged.
        if (entity.charAt(1) == '#') {
            return entity;
        }
        // The name is looked up without & and ;. Only an entity whose data is one character is
        // rewritten: one standing for U+00A0 gives "&#160;"; unknown names stay as they are.
        final Entity known = Entities.TABLE.getEntity(entity.substring(1, entity.length() - 1));
        return known == null || known.getData().length != 1 ? entity : "&#" + (int) known.getData()[0] + ";";
    }

    /** The text with its character references replaced by the characters. */
    static String decode(final String text) {
        // Unknown names are left as written; "&#x41;" and "&#65;" both give "A".
        final Matcher m = ENTITY.matcher(text);
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            final String ref = m.group(1);
            String value = m.group();
            if (ref.startsWith("#x") || ref.startsWith("#X")) {
                value = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
            } else if (ref.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
            } else if (Entities.TABLE.getEntity(ref) != null) {
                value = new String(Entities.TABLE.getEntity(ref).getData());
            }
            // quoteReplacement keeps a $ or backslash in the value from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Swing's HTML 3.2 DTD, for its entities. */
    private static final class Entities {
        /**
         * Loaded the first time Entities is used, by ordinary class initialization.
         */
        static final DTD TABLE = load();

        private static DTD load() {
            // Building a ParserDelegator makes Swing load its built-in DTD, so getDTD returns one
            // filled with entities rather than a new empty one.
            new ParserDelegator();
            try {
                return DTD.getDTD("html32");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Set<String> set(final String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    // ---- tokens

    /** A piece of markup: text, a start or end tag, a comment or another declaration. */
    static final class Token {
        static final int TEXT = 0;
        static final int START = 1;
        static final int END = 2;
        static final int COMMENT = 3;
        static final int OTHER = 4;

        final int kind;
        final String raw;
        /**
         * Null for text, comments and declarations; otherwise the tag name as the source spelled
         * it.
         */
        final String name;
        /** Name and value pairs; the value is null for a name written alone. */
        final List<String[]> attributes;
        /**
         * True only when the tag ends in "/>".
         */
        final boolean selfClosing;

        Token(final int kind, final String raw, final String name, final List<String[]> attributes,
              final boolean selfClosing) {
            this.kind = kind;
            this.raw = raw;
            this.name = name;
            this.attributes = attributes;
            this.selfClosing = selfClosing;
        }

        /**
         * First match by name in any case; "" for a bare attribute, null when absent.
         */
        String attribute(final String name) {
            for (final String[] attribute : attributes) {
                if (attribute[0].equalsIgnoreCase(name)) {
                    return attribute[1] == null ? "" : attribute[1];
                }
            }
            return null;
        }

        /** The text between the brackets. */
        String inner() {
            // Drops the '<' and a closing '>' if there is one: "<foo x>" gives "foo x", and an
            // unclosed "<foo" gives "foo".
            return raw.length() < 2 ? raw : raw.substring(1, raw.length() - (raw.endsWith(">") ? 1 : 0));
        }
    }

    /** Splits HTML into tokens; script, style and the other raw elements give one text token. */
    static List<Token> tokenize(final String html) {
        final List<Token> tokens = new ArrayList<Token>();
        final int n = html.length();
        int i = 0;
        while (i < n) {
            final int lt = html.indexOf('<', i);
            if (lt < 0) {
                tokens.add(new Token(Token.TEXT, html.substring(i), null, null, false));
                break;
            }
            final int after = lt + 1 < n ? html.charAt(lt + 1) : -1;
            // A '<' opens markup only before a letter, '!', '?', or '/' followed by a letter;
            // otherwise the text through that '<' becomes a token, so "a < b" gives "a <" and "
            // b", and encode escapes the '<'.
            final boolean tag = Character.isLetter(after) || after == '!' || after == '?'
                    || (after == '/' && lt + 2 < n && Character.isLetter(html.charAt(lt + 2)));
            if (!tag) {
                tokens.add(new Token(Token.TEXT, html.substring(i, lt + 1), null, null, false));
                i = lt + 1;
                continue;
            }
            if (lt > i) {
                tokens.add(new Token(Token.TEXT, html.substring(i, lt), null, null, false));
            }
            if (html.startsWith("<!--", lt)) {
                // A comment with no end runs to the end of the input.
                final int close = html.indexOf("-->", lt + 4);
                final int end = close < 0 ? n : close + 3;
                tokens.add(new Token(Token.COMMENT, html.substring(lt, end), null, null, false));
                i = end;
            } else if (after == '!' || after == '?') {
                final int close = html.indexOf('>', lt);
                final int end = close < 0 ? n : close + 1;
                tokens.add(new Token(Token.OTHER, html.substring(lt, end), null, null, false));
                i = end;
            } else {
                i = readTag(html, lt, tokens);
            }
        }
        return tokens;
    }

    /** Reads the tag at lt and, for a raw element, its text; gives the index after them. */
    private static int readTag(final String html, final int lt, final List<Token> tokens) {
        final int n = html.length();
        // tokenize has checked that a letter, or '/' and a letter, follows the '<'.
        final boolean endTag = html.charAt(lt + 1) == '/';
        int i = lt + (endTag ? 2 : 1);
        final int nameStart = i;
        // The name ends at whitespace, '>' or '/': "<br/>" gives br.
        while (i < n && !Character.isWhitespace(html.charAt(i)) && html.charAt(i) != '>' && html.charAt(i) != '/') {
            i++;
        }
        final String name = html.substring(nameStart, i);
        final List<String[]> attributes = new ArrayList<String[]>();
        boolean selfClosing = false;
        while (i < n && html.charAt(i) != '>') {
            final char c = html.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '/') {
                // A slash counts only when '>' follows it; a slash elsewhere is skipped and clears
                // the flag.
                selfClosing = i + 1 < n && html.charAt(i + 1) == '>';
                i++;
            } else {
                final int attrStart = i;
                // A name ends at whitespace, '=', '>' or "/>". On '=' it stops at once with an
                // empty name, so the scan still moves on and the pair is discarded below.
                while (i < n && !Character.isWhitespace(html.charAt(i)) && "=>".indexOf(html.charAt(i)) < 0
                        && !(html.charAt(i) == '/' && i + 1 < n && html.charAt(i + 1) == '>')) {
                    i++;
                }
                final String attrName = html.substring(attrStart, i);
                while (i < n && Character.isWhitespace(html.charAt(i))) {
                    i++;
                }
                String value = null;
                if (i < n && html.charAt(i) == '=') {
                    i++;
                    while (i < n && Character.isWhitespace(html.charAt(i))) {
                        i++;
                    }
                    // A quoted value runs to the same quote mark and may hold '>' or spaces; with
                    // no closing quote it takes the rest of the input.
                    if (i < n && (html.charAt(i) == '"' || html.charAt(i) == '\'')) {
                        final int close = html.indexOf(html.charAt(i), i + 1);
                        final int end = close < 0 ? n : close;
                        value = html.substring(i + 1, end);
                        i = Math.min(n, end + 1);
                    } else {
                        final int valueStart = i;
                        // An unquoted value runs to whitespace or '>', slashes included, so "<a
                        // href=x/>" gives the value "x/" and is not self-closing.
                        while (i < n && !Character.isWhitespace(html.charAt(i)) && html.charAt(i) != '>') {
                            i++;
                        }
                        value = html.substring(valueStart, i);
                    }
                }
                // End tags keep no attributes, and pairs with an empty name are dropped.
                if (!attrName.isEmpty() && !endTag) {
                    attributes.add(new String[] {attrName, value});
                }
            }
        }
        // Takes the '>' too, or the rest of the input when the tag is not closed.
        final int end = Math.min(n, i + 1);
        tokens.add(new Token(endTag ? Token.END : Token.START, html.substring(lt, end), name, attributes, selfClosing));
        if (!endTag && RAW.contains(name.toLowerCase())) {
            // A raw element's text runs to the first end tag of its name in any case, spaces
            // allowed before '>'; markup inside, such as a "<b>" in a script, is not split into
            // tokens.
            final Matcher close = Pattern.compile("</" + Pattern.quote(name) + "\\s*>", Pattern.CASE_INSENSITIVE)
                    .matcher(html);
            // With no end tag, the rest of the input is its text.
            final int textEnd = close.find(end) ? close.start() : n;
            if (textEnd > end) {
                tokens.add(new Token(Token.TEXT, html.substring(end, textEnd), null, null, false));
            }
            // The end tag is left to be read next as an END token.
            return textEnd;
        }
        return end;
    }
}
