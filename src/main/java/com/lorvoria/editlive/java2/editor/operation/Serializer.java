/*
 * Builds the changes XML as a string. A SAX transformer handler writes into a StringWriter, and
 * the root element wraps one element per operation, each written by the operation itself. A line
 * break follows the opening tag and each operation. The charset only names the encoding in the XML
 * declaration, because the result stays a Java string.
 */
package com.lorvoria.editlive.java2.editor.operation;

import app.editor.XmlWriter;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Collection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes tracked operations as an XML document of changes.
 */
public final class Serializer {

    static final String ROOT = "changes";

    private Serializer() {
    }

    public static String serialize(Charset charset, Collection<? extends Operation> operations)
            throws SAXException, TransformerConfigurationException {
        final StringWriter out = new StringWriter();
        final TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, charset.name());
        handler.setResult(new StreamResult(out));
        handler.startDocument();
        XmlWriter.startElement(handler, ROOT, new AttributesImpl());
        XmlWriter.writeLineBreak(handler);
        for (Operation operation : operations) {
            ((AbstractOperation) operation).writeTo(handler);
            XmlWriter.writeLineBreak(handler);
        }
        XmlWriter.endElement(handler, ROOT);
        handler.endDocument();
        return out.toString();
    }
}
