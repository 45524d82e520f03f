/*
 * Tree node for markup holding a name, a text value, attributes wrapped in SimpleAttributes and a
 * list of child nodes, built only through create. An empty name marks a text node; NodeConverter
 * produces that marker and MarkupWriter reads it.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class MarkupNode {

    public final String name;
    public final String value;
    public final SimpleAttributes attributes;
    /**
     * The caller's list is stored as passed in, so getChildren returns a read-only view onto that
     * same list.
     */
    private final List<MarkupNode> children;

    /**
     * Builds a predicate that matches nodes by name, ignoring case; for example "P" matches a node
     * named "p".
     */
    public static Function<MarkupNode, Boolean> nameFilter(final String name) {
        return new Function<MarkupNode, Boolean>() {
            @Override
            public Boolean apply(MarkupNode from) {
                return from.name.equalsIgnoreCase(name);
            }
        };
    }

    private MarkupNode(String name, String value, SimpleAttributes attrs, List<MarkupNode> children) {
        this.name = name;
        this.value = value;
        this.attributes = attrs;
        this.children = children;
    }

    public List<MarkupNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public static MarkupNode create(String nodeName, String nodeValue, List<Attribute> attributes, List<MarkupNode> children) {
        final SimpleAttributes simpleAttributes = SimpleAttributes.of(attributes);
        return new MarkupNode(nodeName, nodeValue, simpleAttributes, children);
    }
}
