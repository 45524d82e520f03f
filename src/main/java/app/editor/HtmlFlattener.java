/*
 * Balances pasted HTML with an HtmlFilter in normalize and remove-empty mode, then scans the
 * result's tokens while counting how deep inside tables each one is. When any non-blank text
 * stands outside every table, the balanced HTML is returned as it is. Otherwise comments, text and
 * wrapper tags outside tables are left out, and the rest, tables with all their content, is
 * joined.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Flattens pasted HTML for the table paste, so that a table wrapped in blocks stands alone. */
public final class HtmlFlattener {

    /**
     * Start and end tags of these are left out when outside every table.
     */
    private static final Set<String> WRAPPERS = new HashSet<String>(Arrays.asList("html", "head", "body", "div",
            "center", "blockquote", "form", "span", "font"));

    private final EditorContext context;

    public HtmlFlattener(final EditorContext context) {
        this.context = context;
    }

    /**
     * The tags are balanced. When no text stands outside the tables, the wrappers around them,
     * comments and blank text are taken away there too.
     */
    public String flatten(final String html) {
        final HtmlFilter filter = new HtmlFilter(context.getConfig(), context.getLoadMonitor());
        filter.normalize();
        filter.removeEmptyTags();
        final StringWriter balanced = new StringWriter();
        filter.process(new StringReader(html), balanced, html.length(), context.getCustomTags());

        final List<HtmlFilter.Token> tokens = HtmlFilter.tokenize(balanced.toString());
        final StringBuilder out = new StringBuilder();
        int tables = 0;
        for (final HtmlFilter.Token token : tokens) {
            final String name = token.name == null ? "" : token.name.toLowerCase();
            // The end tag is counted before the test and the start tag after it, so an outermost
            // table's own tags count as outside; they are kept, being neither comment, text nor
            // wrapper.
            if (name.equals("table") && token.kind == HtmlFilter.Token.END) {
                tables--;
            }
            final boolean outside = tables == 0;
            if (name.equals("table") && token.kind == HtmlFilter.Token.START) {
                tables++;
            }
            // One piece of real text outside a table means nothing is removed.
            if (outside && token.kind == HtmlFilter.Token.TEXT && !token.raw.trim().isEmpty()) {
                return balanced.toString();
            }
            final boolean dropped = outside && (token.kind == HtmlFilter.Token.COMMENT
                    || token.kind == HtmlFilter.Token.TEXT || WRAPPERS.contains(name));
            if (!dropped) {
                out.append(token.raw);
            }
        }
        return out.toString();
    }
}
