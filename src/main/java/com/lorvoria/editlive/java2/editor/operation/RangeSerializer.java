/*
 * Restores content that a recorded change took out of an EditDocument. process walks the
 * document's elements and maps each change id to the first element marked with it. writeChanges
 * then parses the change XML, rebuilds HTML from each remove element's removedContent, deletes
 * that id's marker span and inserts the HTML where the marker began, or at the recorded start
 * offset when no marker was found. process must run first on the current document, since
 * writeChanges only uses the map it fills.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.Markers;
import app.editor.XmlParsers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Puts removed content, as written by the Serializer, back into a document in place of the change
 * markers left where it was taken out.
 */
public final class RangeSerializer {

    /**
     * These are matched without regard to case, and such an element is written as its opening tag
     * alone, so br becomes <br> with no children and no closing tag.
     */
    private static final String[] VOID_TAGS = {"img", "br", "hr", "input", "meta", "link", "area", "param", "col", "wbr"};

    private final EditDocument doc;
    private final Map<String, String> customTags;
    private final Charset charset;
    /**
     * Maps a change id to the first element carrying it; writeChanges takes each entry out as it
     * uses it, so one marker serves one removal.
     */
    private final Map<String, Element> markers = new HashMap<String, Element>();

    public RangeSerializer(EditDocument doc, Map<String, String> customTags, Charset charset) {
        this.doc = doc;
        this.customTags = customTags;
        this.charset = charset;
    }

    /**
     * Finds the change markers of the document by their change id.
     */
    public void process() {
        markers.clear();
        final ElementIterator elements = new ElementIterator(doc);
        for (Element e = elements.first(); e != null; e = elements.next()) {
            final AttributeSet attributes = e.getAttributes();
            Object marker = attributes.getAttribute(Markers.CHANGE);
            // A marker is either an element holding an attribute set under the change key, or an
            // element named by that key, whose own attributes then hold the id.
            if (marker == null && Markers.CHANGE.equals(attributes.getAttribute(AttributeSet.NameAttribute))) marker = attributes;
            if (marker instanceof AttributeSet) {
                final Object id = ((AttributeSet) marker).getAttribute("changeid");
                // When several elements share an id, the first one in iteration order is kept.
                if (id != null && !markers.containsKey(id.toString())) markers.put(id.toString(), e);
            }
        }
    }

    /**
     * Puts the removed content of each removal back at its marker, or at its start when there is
     * no marker, and takes the marker out.
     */
    public void writeChanges(String xml) throws IOException, SAXException, ParserConfigurationException, BadLocationException {
        final org.w3c.dom.Document changes = XmlParsers.newDocumentBuilderFactory().newDocumentBuilder()
                .parse(new InputSource(new ByteArrayInputStream(xml.getBytes(charset))));
        final NodeList removals = changes.getElementsByTagName("remove");
        // Working back from the last removal means that, when removals are listed in document
        // order, each insertion moves only text after the offsets still to be used.
        for (int i = removals.getLength() - 1; i >= 0; i--) {
            final org.w3c.dom.Element removal = (org.w3c.dom.Element) removals.item(i);
            final NodeList content = removal.getElementsByTagName("removedContent");
            // A removal without removedContent is skipped, and its marker stays in the map.
            if (content.getLength() == 0) continue;
            final StringBuilder html = new StringBuilder();
            appendChildren(content.item(0), html);
            int offset = Integer.parseInt(removal.getAttribute("start"));
            final Element marker = markers.remove(removal.getAttribute("id"));
            if (marker != null) {
                // A marker's offset follows later edits to the document, so it replaces the
                // recorded start; the whole marker span is deleted before the content goes in at
                // its start.
                offset = marker.getStartOffset();
                doc.remove(offset, marker.getEndOffset() - offset);
            }
            // An empty rebuild still takes the marker out but inserts nothing.
            if (html.length() > 0) new HtmlInsertion(offset, html.toString(), null, null, null, null, null).apply(doc);
        }
    }

    private void appendChildren(Node parent, StringBuilder html) {
        final NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node node = children.item(i);
            if (node.getNodeType() == Node.TEXT_NODE) {
                appendText(node.getNodeValue(), html);
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                appendElement((org.w3c.dom.Element) node, html);
            }
        }
    }

    private void appendElement(org.w3c.dom.Element element, StringBuilder html) {
        final String name = element.getTagName();
        if ("customTag".equals(name)) {
            final String text = element.getAttribute("content");
            // A custom tag becomes its mapped markup, or its content text, unescaped, when there
            // is no map or no entry.
            html.append(customTags != null && customTags.containsKey(text) ? customTags.get(text) : text);
            return;
        }
        // These wrappers add no tag; only their children are written.
        if ("content".equals(name) || "p-implied".equals(name)) {
            appendChildren(element, html);
            return;
        }
        html.append('<').append(name);
        final NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attribute = attributes.item(i);
            html.append(' ').append(attribute.getNodeName()).append("=\"")
                    .append(attribute.getNodeValue().replace("&", "&amp;").replace("\"", "&quot;")).append('"');
        }
        html.append('>');
        for (String tag : VOID_TAGS) {
            if (tag.equalsIgnoreCase(name)) return;
        }
        appendChildren(element, html);
        html.append("</").append(name).append('>');
    }

    /**
     * Text is escaped, except for the non-breaking spaces the recorder wrote as references.
     */
    private static void appendText(String text, StringBuilder html) {
        // Escaping & first keeps the later &lt; and &gt; from being escaped twice; a reference
        // such as &#160;, which the first step turns into &amp;#160;, is then put back to &#160;.
        html.append(text.replace("&", "&amp;").replace("&amp;#160;", "&#160;").replace("<", "&lt;").replace(">", "&gt;"));
    }
}
