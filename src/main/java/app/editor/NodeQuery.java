/*
 * Chains child lookups over a DOM node that may be absent. Each step returns a new NodeQuery and
 * leaves the old one unchanged, and an absent node stays absent through every later step.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public final class NodeQuery {

    private final Optional<Node> nodes;

    public NodeQuery(Optional<Node> nodes) {
        this.nodes = nodes;
    }

    public NodeQuery childrenNamed(final String name) {
        // For each step, the child is the one that findChildrenByName yields, so only one branch
        // is followed even when several children share the name.
        Optional<Node> childNodes = nodes.flatMap(new Function<Node, Optional<Node>>() {
            @Override
            public Optional<Node> apply(Node node) {
                return DomNodes.findChildrenByName(node, name);
            }
        });
        return new NodeQuery(childNodes);
    }

    public List<Node> listNamed(String name) {
        // This gives an empty list when the query holds no node.
        return nodes.map(DomNodes.childrenByNameFunction(name)).orElse(Collections.<Node>emptyList());
    }

}
