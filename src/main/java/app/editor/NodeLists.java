package app.editor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Turns DOM node lists into Java lists. */
public final class NodeLists {

  private NodeLists() {
  }

  /** The nodes of the list, in order, in a new list. */
  public static List<Node> asList(final NodeList nodes) {
    // Copied, so the result does not follow later changes to a live DOM list.
    final List<Node> list = new ArrayList<Node>(nodes.getLength());
    for (int i = 0; i < nodes.getLength(); i++) {
      list.add(nodes.item(i));
    }
    return list;
  }

  /** The function applied to each node of the list, in order. */
  public static <T> List<T> mapNodes(final Function<Node, T> function, final NodeList nodes) {
    return Lists.mapList(function, asList(nodes));
  }
}
