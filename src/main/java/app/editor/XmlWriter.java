/*
 * Wraps a SAX ContentHandler so that elements, attributes, line breaks and indents are sent as
 * events. Names are passed without a namespace. Layout whitespace is sent as ignorable whitespace.
 * Callers pair startElement with endElement themselves, or use emitElement for an empty element.
 */
package app.editor;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes elements, attributes and layout whitespace as SAX events.
 */
public final class XmlWriter {

    private static final char[] LINE_BREAK = {'\n'};
    private static final char[] INDENT = {' ', ' '};

    private XmlWriter() {
    }

    public static void addAttribute(final AttributesImpl atts, final String name, final String value) {
        // The namespace URI is empty, the qualified name equals the local name, and the type is
        // CDATA.
        atts.addAttribute("", name, name, "CDATA", value);
    }

    public static void startElement(final ContentHandler out, final String name, final Attributes atts) throws SAXException {
        out.startElement("", name, name, atts);
    }

    public static void endElement(final ContentHandler out, final String name) throws SAXException {
        out.endElement("", name, name);
    }

    /**
     * An element with attributes and no content.
     */
    public static void emitElement(final ContentHandler out, final String name, final Attributes atts) throws SAXException {
        startElement(out, name, atts);
        endElement(out, name);
    }

    public static void writeLineBreak(final ContentHandler out) throws SAXException {
        // Sent as ignorable whitespace, so it is marked as layout rather than text content.
        out.ignorableWhitespace(LINE_BREAK, 0, LINE_BREAK.length);
    }

    public static void writeIndent(final ContentHandler out) throws SAXException {
        // Two spaces for each call; callers call once per nesting level.
        out.ignorableWhitespace(INDENT, 0, INDENT.length);
    }
}
