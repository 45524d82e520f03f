/*
 * Static helpers that turn W3C DOM child lists and attribute maps into Java lists and iterables,
 * and that filter child nodes by name. Names are compared with equalsIgnoreCase, so "TD" and "td"
 * match. NodeQuery builds its chained lookups on findChildrenByName and childrenByNameFunction.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.text.html.HTML;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DomNodes {

    /**
     * Used by getElements to turn each node into an optional Element.
     */
    private static Function<Node, Optional<Element>> elementMapper = Optionals.castFunction(Element.class);

    static {
        new Function<Node, Pair<String, String>>() {
            @Override
            public Pair<String, String> apply(Node node) {
                return Pair.of(node.getNodeName(), node.getNodeValue());
            }
        };
    }

    public static List<Node> getChildList(Node parentNode) {
        // The children are copied into a new list at call time, so later changes to the DOM do not
        // show in the returned list.
        return toNodeList(parentNode.getChildNodes());
    }

    public static List<Element> getElements(Collection<Node> in) {
        // Each node goes through elementMapper and the optional results are flattened, so the list
        // keeps only the nodes that the mapper yields as Elements.
        return Lists.flatMapList(elementMapper, in);
    }

    public static List<Node> toNodeList(NodeList nodes) {
        // The list is sized to the node count up front, and the count is read once before the
        // loop.
        List<Node> l = new ArrayList<>(nodes.getLength());
        for (int i = 0, nc = nodes.getLength(); i < nc; ++i) {
            Node n = nodes.item(i);
            l.add(n);
        }
        return l;
    }

    public static Optional<Node> findChildrenByTag(Node self, final HTML.Tag tag) {
        // The tag's string form is used as the name, and the match ignores case.
        return findChildrenByName(self, tag.toString());
    }

    public static Optional<Node> findChildrenByName(Node self, final String name) {
        List<Node> childNodes = getChildList(self);
        // The result is the match that Iterables.findFirst picks from a fresh snapshot of the
        // children.
        return Iterables.findFirst(new Function<Node, Boolean>() {
            @Override
            public Boolean apply(Node n) {
                return n.getNodeName().equalsIgnoreCase(name);
            }
        }, childNodes);
    }

    public static List<Node> listChildrenByName(Node self, final String name) {
        // Unlike findChildrenByName, this keeps every child whose name matches, not just one.
        return Lists2.filter(new Function<Node, Boolean>() {
            @Override
            public Boolean apply(Node across) {
                return across.getNodeName().equalsIgnoreCase(name);
            }
        }, getChildList(self));
    }

    /**
     * This wraps listChildrenByName as a function of the parent node, so it can be mapped over an
     * optional node, as NodeQuery.listNamed does.
     */
    public static Function<Node, List<Node>> childrenByNameFunction(final String name) {
        return new Function<Node, List<Node>>() {
            @Override
            public List<Node> apply(Node from) {
                return listChildrenByName(from, name);
            }
        };
    }


    /**
     * Unlike getChildList, this iterator walks the live tree. It starts at item(0) and follows
     * getNextSibling, so changes made to the siblings during iteration are seen. When there are no
     * children, the DOM's item(0) returns null and hasNext is false at once.
     */
    public static Iterable<Node> iterateChildNodes(Element self) {
        final NodeList childNodes = self.getChildNodes();
        return new Iterable<Node>() {

            @Override
            public Iterator<Node> iterator() {
                return new Iterator<Node>() {

                    private Node current = childNodes.item(0);

                    @Override
                    public boolean hasNext() {
                        return current != null;
                    }

                    @Override
                    public Node next() {
                        if (current == null) throw new NoSuchElementException("no more nodes");
                        Node result = current;
                        // The next node is fetched as soon as the current one is returned, so
                        // removing the returned node before calling next() again would cut the
                        // walk short.
                        current = current.getNextSibling();
                        return result;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("cannot remove");
                    }
                };
            }
        };
    }

    public static List<Node> getAttributeList(Node self) {
        final NamedNodeMap attributes = self.getAttributes();
        return EnumerationLists.toList(new Iterable<Node>() {
            @Override
            public Iterator<Node> iterator() {
                // The attribute count is read each time a new iterator is made, not when
                // getAttributeList is called.
                final int length = attributes.getLength();
                return new Iterator<Node>() {
                    private int index;
                    private int count = length;

                    @Override
                    public boolean hasNext() {
                        return index < count;
                    }

                    @Override
                    public Node next() {
                        Node next = attributes.item(index);
                        // This throws when the map returns null for the index, for example if
                        // attributes were removed after the count was read.
                        if (next == null) throw new NoSuchElementException("no more nodes");
                        index++;
                        return next;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("cannot remove");
                    }
                };
            }
        });
    }

}
