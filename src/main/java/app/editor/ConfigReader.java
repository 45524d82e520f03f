/*
 * Wraps decoded stored content in its parent tag, lets a filter balance it, then rebuilds a node
 * tree from the filter's tokens with a stack of open tags. read builds and configures the filter
 * once, and parseFragment can then be called repeatedly with the same filter, charset and custom
 * tags.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.EditorConfig;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

/** Reads stored inner markup (of an object or a video) into markup nodes, as the HTML filter reads it. */
public final class ConfigReader {

    private final HtmlFilter filter;
    private final Charset charset;
    private final Map<String, String> customTags;

    private ConfigReader(final HtmlFilter filter, final Charset charset, final Map<String, String> customTags) {
        this.filter = filter;
        this.charset = charset;
        this.customTags = customTags;
    }

    public static ConfigReader read(final EditorConfig config, final Charset charset, final Map<String, String> customTags) {
        final HtmlFilter filter = new HtmlFilter(config, null);
        filter.normalize();
        filter.setEmitHtml(false);
        filter.setCharset(charset);
        return new ConfigReader(filter, charset, customTags);
    }

    /**
     * The nodes of stored content (an eljcontent: URL-encoded in the charset, the parent's end tag
     * included) as the content of a parent of that tag.
     */
    public List<MarkupNode> parseFragment(final HTML.Tag parent, final String content) {
        // The parent tag gives the filter one root, so the content is balanced as that parent's
        // children.
        final String html = "<" + parent + ">" + MediaContent.contentOf(content, charset) + "</" + parent + ">";
        final StringWriter balanced = new StringWriter();
        filter.process(new StringReader(html), balanced, html.length(), customTags);
        final List<List<MarkupNode>> levels = new ArrayList<List<MarkupNode>>();
        final List<HtmlFilter.Token> open = new ArrayList<HtmlFilter.Token>();
        // levels is a stack: the bottom list gathers top-level nodes and each open start tag
        // pushes a list for its children.
        levels.add(new ArrayList<MarkupNode>());
        for (final HtmlFilter.Token token : HtmlFilter.tokenize(balanced.toString())) {
            final List<MarkupNode> current = levels.get(levels.size() - 1);
            if (token.kind == HtmlFilter.Token.TEXT || token.kind == HtmlFilter.Token.COMMENT) {
                current.add(MarkupNode.create("", token.raw, new ArrayList<Attribute>(), new ArrayList<MarkupNode>()));
            } else if (token.kind == HtmlFilter.Token.START && (token.selfClosing || HtmlFilter.VOID.contains(token.name))) {
                current.add(node(token, new ArrayList<MarkupNode>()));
            } else if (token.kind == HtmlFilter.Token.START) {
                open.add(token);
                levels.add(new ArrayList<MarkupNode>());
            } else if (token.kind == HtmlFilter.Token.END && !open.isEmpty()) {
                final List<MarkupNode> children = levels.remove(levels.size() - 1);
                levels.get(levels.size() - 1).add(node(open.remove(open.size() - 1), children));
            }
        }
        final List<MarkupNode> top = levels.get(0);
        // A single top node named like the parent is the wrapper added above, so its children are
        // returned; the name match is case-sensitive.
        return top.size() == 1 && top.get(0).name.equals(parent.toString()) ? top.get(0).getChildren() : top;
    }

    private static MarkupNode node(final HtmlFilter.Token token, final List<MarkupNode> children) {
        final List<Attribute> attributes = new ArrayList<Attribute>();
        for (final String[] attribute : token.attributes) {
            // A valueless attribute takes its own name as value, so checked becomes
            // checked="checked"; other values are entity-decoded.
            attributes.add(Attribute.of(attribute[0], attribute[1] == null ? attribute[0] : HtmlFilter.decode(attribute[1])));
        }
        return MarkupNode.create(token.name, "", attributes, children);
    }
}
