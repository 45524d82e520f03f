package app.editor;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/** Parses XML text into DOM elements. */
public final class XmlParsers {

  /** Fails the parse on errors instead of printing them; warnings are ignored. */
  private static final ErrorHandler FAIL_ON_ERROR = new ErrorHandler() {
    @Override
    public void warning(final SAXParseException e) {
    }

    @Override
    public void error(final SAXParseException e) throws SAXParseException {
      throw e;
    }

    @Override
    public void fatalError(final SAXParseException e) throws SAXParseException {
      throw e;
    }
  };

  private XmlParsers() {
  }

  /** A factory whose parsers read no external entities, DTDs or inclusions. */
  public static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    return factory;
  }

  /** The root element of the XML text, or the reason the text is not well-formed XML. */
  public static Parser<Element> parse(final String xml) {
    if (xml == null) {
      return Parser.fail("No XML to parse");
    }
    try {
      final DocumentBuilder builder = newDocumentBuilderFactory().newDocumentBuilder();
      builder.setErrorHandler(FAIL_ON_ERROR);
      return Parser.of(builder.parse(new InputSource(new StringReader(xml))).getDocumentElement());
    } catch (final Exception e) {
      return Parser.error(e);
    }
  }
}
