/*
 * Converts a W3C DOM node and its whole subtree into the MarkupNode tree that MarkupWriter
 * serializes, mapping each DOM attribute to an Attribute and recursing into the children through
 * nodeConverter.
 */
package app.editor;

import java.util.List;

import org.w3c.dom.Node;

public final class NodeConverter {

    private static final Function<Node, Attribute> attributeConverter = new Function<Node, Attribute>() {
        @Override
        public Attribute apply(Node from) {
            return Attribute.of(from.getNodeName(), from.getNodeValue());
        }
    };

    private static final Function<Node, MarkupNode> nodeConverter = new Function<Node, MarkupNode>() {
        @Override
        public MarkupNode apply(Node from) {
            return toMarkup(from);
        }
    };

    public static MarkupNode toMarkup(Node node) {
        final List<Attribute> mappedAttrs = Lists.mapList(attributeConverter, DomNodes.getAttributeList(node));
        final List<MarkupNode> children = Lists.mapList(nodeConverter, DomNodes.getChildList(node));

        // Text nodes get an empty name, which MarkupWriter writes as bare text. A null DOM value
        // becomes "" so the node value is never null.
        final String name = node.getNodeType() == Node.TEXT_NODE ? "" : node.getNodeName();
        return MarkupNode.create(name, node.getNodeValue() == null ? "" : node.getNodeValue(), mappedAttrs, children);
    }
}
