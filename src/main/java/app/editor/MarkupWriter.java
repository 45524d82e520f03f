/*
 * Serializes MarkupNode trees back to markup text, recursing through nodeSerializer.
 * serialize(node) writes a start tag from the name and single-quoted, escaped attributes, followed
 * by the node's value and its serialized children. serialize(list) concatenates nodes with no
 * separator.
 */
package app.editor;

import java.util.List;

public final class MarkupWriter {

    public static final Function<Attribute, String> attributeSerializer = new Function<Attribute, String>() {
        @Override
        public String apply(Attribute from) {
            return from.name + "='" + Escaper.escape(from.value) + '\'';
        }
    };

    private static final Function<MarkupNode, String> nodeSerializer = new Function<MarkupNode, String>() {
        @Override
        public String apply(MarkupNode from) {
            return MarkupWriter.serialize(from);
        }
    };

    public static String serialize(List<MarkupNode> nodes) {
        return CollectionMapper.join("", Lists.mapList(nodeSerializer, nodes));
    }

    public static String serialize(MarkupNode node) {
        // Text nodes, which have an empty name, are returned verbatim without passing through
        // Escaper.
        if (node.name.isEmpty()) return node.value;

        final List<Attribute> attrings = node.attributes.getAttributes();
        final List<String> mappedAttrs = Lists.mapList(attributeSerializer, attrings);
        final List<String> startTagBits = Prepend.prepend(node.name, mappedAttrs);
        final String value = node.value;

        final List<MarkupNode> children = node.getChildren();
        // Example: node p with an empty value and no children gives "<p/>"; with value "hi" it
        // gives "<p>hi</p>"; with attribute id=x and nothing inside it gives "<p id='x'/>".
        final boolean hasChildren = !value.isEmpty() || !children.isEmpty();

        final String content = hasChildren ? CollectionMapper.join("", Prepend.prepend(value,
                Lists.mapList(nodeSerializer, children))) : "";
        // empty content is written as a self-closing tag
        final String tail = content.isEmpty() ? "/>" : '>' + content + "</" + node.name + '>';

        return "<" + CollectionMapper.join(" ", startTagBits) + tail;
    }
}
