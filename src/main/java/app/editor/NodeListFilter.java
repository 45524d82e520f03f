package app.editor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads a flat map out of DOM nodes such as {@code <type>video</type><width>640</width>}. */
public final class NodeListFilter {

  public static final Function<Node, Boolean> ELEMENT_NODES = new Function<Node, Boolean>() {
    @Override
    public Boolean apply(final Node node) {
      return node.getNodeType() == Node.ELEMENT_NODE;
    }
  };

  public static final Function<Node, Boolean> TEXT_NODES = new Function<Node, Boolean>() {
    @Override
    public Boolean apply(final Node node) {
      // CDATA counts as text, so <width><![CDATA[640]]></width> reads as 640.
      return node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE;
    }
  };

  private NodeListFilter() {
  }

  /**
   * Maps the name of each node that passes the entry filter to the joined values of its children
   * that pass the value filter; a later node of the same name replaces an earlier one.
   */
  public static Map<String, String> filter(final NodeList nodes, final Function<Node, Boolean> entries,
      final Function<Node, Boolean> values) {
    // The names keep the order they first appear in. A repeated name keeps its first place but
    // takes the last value.
    final Map<String, String> map = new LinkedHashMap<String, String>();
    // E.g. <type>video</type><width>640</width> with ELEMENT_NODES and TEXT_NODES gives
    // {type=video, width=640}.
    for (final Node node : NodeLists.asList(nodes)) {
      if (entries.apply(node)) {
        final StringBuilder value = new StringBuilder();
        for (final Node child : NodeLists.asList(node.getChildNodes())) {
          // Only direct children are read. Text inside nested elements is left out.
          if (values.apply(child)) {
            value.append(child.getNodeValue());
          }
        }
        map.put(node.getNodeName(), value.toString());
      }
    }
    return map;
  }
}
