package app.editor;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits CSS text into imports, selectors and declarations and hands them to a handler in the
 * order they appear.
 */
public final class CssTokenizer {

    /** Receives the parts of a style sheet. */
    public interface Handler {
        void handleImport(String href);

        /** One simple selector; a trailing comma ends a selector of a group. */
        void handleSelector(String selector);

        /** The selectors of a rule are complete; its declarations follow. */
        void endSelectorList();

        void setPropertyName(String propertyName);

        void setPropertyValue(String propertyValue);

        /** The declarations of a rule are complete. */
        void flushRules();
    }

    /** A handler that also receives the text of comments. */
    public interface CommentHandler extends Handler {
        void handleComment(String comment);
    }

    private String css;
    private int pos;
    private Handler handler;

    /**
     * Parses a style sheet, or with inline set only a list of declarations such as a style
     * attribute holds.
     */
    public void parse(final Reader reader, final Handler handler, final boolean inline) throws IOException {
        final StringBuilder text = new StringBuilder();
        final char[] buffer = new char[1024];
        for (int n; (n = reader.read(buffer)) > 0;) {
            text.append(buffer, 0, n);
        }
        this.css = text.toString();
        this.pos = 0;
        this.handler = handler;
        if (inline) {
            parseDeclarations();
        } else {
            parseSheet();
        }
    }

    private void parseSheet() {
        while (skipSpace()) {
            final char c = css.charAt(pos);
            if (css.startsWith("<!--", pos) || css.startsWith("-->", pos)) {
                pos += c == '<' ? 4 : 3;
            } else if (c == '@') {
                parseAtRule();
            } else if (c == '}' || c == ';') {
                pos++;
            } else {
                final String selectors = readUntil("{");
                if (pos >= css.length()) {
                    return;
                }
                pos++;
                for (final String selector : selectors.trim().replaceAll("\\s*,\\s*", ", ").split("\\s+")) {
                    if (!selector.isEmpty()) {
                        handler.handleSelector(selector);
                    }
                }
                handler.endSelectorList();
                parseDeclarations();
                pos++;
                handler.flushRules();
            }
        }
    }

    /** Reads an @import; other at-rules, with any block they have, are skipped. */
    private void parseAtRule() {
        final String rule = readUntil(";{");
        if (rule.regionMatches(true, 0, "@import", 0, 7)) {
            final String href = rule.substring(7).trim();
            final int end = href.startsWith("url(") ? href.indexOf(')') + 1 : href.indexOf(' ');
            handler.handleImport(end > 0 ? href.substring(0, end) : href);
        }
        if (pos < css.length() && css.charAt(pos) == '{') {
            pos++;
            for (int depth = 1; depth > 0 && skipSpace();) {
                readUntil("{}");
                if (pos < css.length()) {
                    depth += css.charAt(pos++) == '{' ? 1 : -1;
                }
            }
        } else {
            pos++;
        }
    }

    /** Reads "name: value" pairs up to a closing brace or the end of the text. */
    private void parseDeclarations() {
        while (skipSpace() && css.charAt(pos) != '}') {
            final String declaration = readUntil(";}");
            if (pos < css.length() && css.charAt(pos) == ';') {
                pos++;
            }
            final int colon = declaration.indexOf(':');
            if (colon > 0) {
                String value = declaration.substring(colon + 1).trim();
                final int important = value.toLowerCase().lastIndexOf("!important");
                if (important >= 0) {
                    value = value.substring(0, important).trim();
                }
                handler.setPropertyName(declaration.substring(0, colon).trim());
                handler.setPropertyValue(value);
            }
        }
    }

    /**
     * Reads up to (not past) the first of the stop characters outside quotes and brackets;
     * comments are left out of the result.
     */
    private String readUntil(final String stops) {
        final StringBuilder out = new StringBuilder();
        int depth = 0;
        char quote = 0;
        while (pos < css.length()) {
            final char c = css.charAt(pos);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (css.startsWith("/*", pos)) {
                skipComment();
                out.append(' ');
                continue;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && depth > 0) {
                depth--;
            } else if (depth == 0 && stops.indexOf(c) >= 0) {
                break;
            }
            out.append(c);
            pos++;
        }
        return out.toString();
    }

    /** Skips white space and comments; false at the end of the text. */
    private boolean skipSpace() {
        while (pos < css.length()) {
            if (Character.isWhitespace(css.charAt(pos))) {
                pos++;
            } else if (css.startsWith("/*", pos)) {
                skipComment();
            } else {
                return true;
            }
        }
        return false;
    }

    private void skipComment() {
        final int end = css.indexOf("*/", pos + 2);
        final int next = end < 0 ? css.length() : end + 2;
        if (handler instanceof CommentHandler) {
            ((CommentHandler) handler).handleComment(css.substring(pos + 2, end < 0 ? css.length() : end));
        }
        pos = next;
    }
}
