package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.DtdParser;
import app.editor.Function;
import app.editor.Functions2;
import app.editor.HtmlAttributeSet;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import javax.swing.text.ChangedCharSetException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

/**
 * An HTML parser which passes its events on to a {@link HTMLEditorKit.ParserCallback}. Text is
 * only passed on from within the &lt;BODY&gt;, a &lt;STYLE&gt; tag or a &lt;TITLE&gt; which has
 * not been closed yet, and empty tags outside the &lt;BODY&gt; only if they belong in the
 * &lt;HEAD&gt;.
 */
@SuppressWarnings({"unchecked"})
class HtmlHeadParser extends DtdParser {
   
   /**
    * Class logger.
    */
   private static final Log log = LogFactory.getLog(HtmlHeadParser.class);
   
   /**
    * A depth counter to keep track of how deep into the &lt;BODY&gt; of the document we are.
    */
   private int bodyDepth;
   
   /**
    * A depth counter to keep track of how deep into the &lt;TITLE&gt; of the document we are.
    */
   private int titleDepth;
   
   /**
    * A depth counter to keep track of how deep into the &lt;HEAD&gt; of the document we are.
    */
   private int headDepth;
   
   /**
    * A depth counter to keep track of how deep into the &lt;STYLE&gt; tag of the document we are.
    */
   private int styleDepth;
   
   /**
    * Indicates whether or not the &lt;TITLE&gt; has been closed or not.
    */
   private boolean titleClosed;
   
   /**
    * The callback that this parser should give its events to.
    */
   private HTMLEditorKit.ParserCallback callback;
   
   /**
    * Whether or not encodings which are discovered in the document should be ignored or not.
    */
   private boolean ignoreCharset;

   /**
    * The simple reference to the &lt;STYLE&gt; element which is part of the base DTD.
    */
   private final Element styleElement;
   
   /**
    * A function to retrieve the field in the HTML DTD which represents the STYLE tag.
    */
   private static final Function<DTD, Element> styleTagLookup;
   static {
      // Resolved once per class load; if the field is absent or inaccessible the function yields
      // null, so styleElement never matches any tag.
      styleTagLookup = lookupDtdElement("style");
   }
   
   /**
    * A function to retrieve the field in the HTML DTD which represents the LINK tag.
    */
   private static final Function<DTD, Element> linkTagLookup;
   static {
      linkTagLookup = lookupDtdElement("link");
   }
   
   /**
    * The simple reference to the &lt;LINK&gt; element which is part of the base DTD.
    */
   private final Element linkElement;
   
   /**
    * Looks-up the given field in the {@link javax.swing.text.html.parser.DTD} class and returns a
    * function which retrieves the value of that field.
    * <p>
    * This allows for fields in the DTD, normally inaccessible outside of its package to be
    * retrieved for use elsewhere in this program.
    *
    * @param name The name of the field to retrieve. This must be a field of type
    *             {@link javax.swing.text.html.parser.Element} and it must be within the DTD
    *             class.
    *
    * @return A function giving the field's value, which gives <code>null</code> if it was not
    *         possible to access the field.
    */
   private static Function<DTD, Element> lookupDtdElement(final String name) {
      // Reflection is used because the DTD fields are not public; any failure here degrades to a
      // constant null lookup instead of aborting class initialisation.
      try {
         final Field field = DTD.class.getDeclaredField(name);
         field.setAccessible(true);
         return new Function<DTD, Element>() {
            private Element lookup(DTD dtd) {
               try {
                  // A failure on read is logged and yields null, leaving the matching element
                  // unrecognised rather than throwing out of the parser.
                  return (Element)field.get(dtd);
               } catch (Exception e) {
                  log.error("Failed to retrieve HTML DTD field value.", e);
                  return null;
               }
            }

            @Override
            public final Element apply(DTD dtd) {
               return lookup((DTD) dtd);
            }
         };
      }  catch (Exception e) {
         log.error("Failed to retrieve HTML DTD field.", e);
         return Functions2.constant((Element) null);
      }
   }
   
   /**
    * Creates a new parser for the given DTD.
    *
    * @param dtd The base DTD to work with.
    */
   public HtmlHeadParser(final DTD dtd) {
      super(dtd);
      // Uses the DTD held by the base parser, so the identity comparisons below match the Element
      // instances this parser produces.
      styleElement = (Element) styleTagLookup.apply(this.dtd);
      linkElement = (Element) linkTagLookup.apply(this.dtd);
   }
   
   @Override
   protected final TagElement createTagElement(Element elem, boolean fictional) {
      // Tags are created as DocumentParser.Tag so downstream code sees the same tag type as the
      // main document parser.
      return new DocumentParser.Tag(elem, fictional);
   }
      
   /**
    * Parses the document from the given reader, giving its events to the given callback.
    */
   public final void parse(final Reader reader, final HTMLEditorKit.ParserCallback callback, final boolean ignoreCharset) throws IOException {
      // Both fields must be set before parsing starts, because the handler callbacks read them
      // during parse(reader).
      this.ignoreCharset = ignoreCharset;
      this.callback = callback;
      parse(reader);
      // Sent only after the whole document is parsed, since the line ending is known only then.
      callback.handleEndOfLineString(getEndOfLineString());
   }
   
   /**
    * A tag start has been encountered. Send information about this event back to the registered
    * callback for the given context.
    */
   @Override
   protected final void handleStartTag(TagElement tag) {
      // Fictional UL tags are ignored.
      if(tag.fictional() && tag.getHTMLTag() == HTML.Tag.UL) return;
      
      // Depth counters are updated for fictional tags as well, so implied BODY or HEAD tags still
      // open their regions.
      Element elem = tag.getElement();
      if(elem == dtd.body) {
         bodyDepth++;
         
      } else if(elem == dtd.head) {
         headDepth++;
         
      } else if(elem == dtd.title) {
         titleDepth++;
         
      } else if(elem == styleElement) {
         styleDepth++;
      }
      if(tag.fictional()) {
         // Fictional tags carry no parsed attributes; they are marked IMPLIED so the callback can
         // tell them from tags written in the source.
         HtmlAttributeSet impliedAttrs = new HtmlAttributeSet();
         impliedAttrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
         callback.handleStartTag(tag.getHTMLTag(), impliedAttrs, getPosition());
      } else {
         callback.handleStartTag(tag.getHTMLTag(), getAttributes(), getPosition());
         // Cleared after use so these attributes do not leak onto the next tag.
         clearAttributes();
      }
   }
   
   /**
    * A document comment has been encountered.
    */
   @Override
   protected final void handleComment(char[] comment) {
      callback.handleComment(comment, getPosition());
   }
   
   /**
    * An empty tag has been encountered. Send information about this event back to the registered
    * callback for the given context.
    */
   @Override
   protected final void handleEmptyTag(TagElement tag) throws ChangedCharSetException {
      Element elem = tag.getElement();
      // A charset declared in a META tag aborts the parse with ChangedCharSetException so the
      // caller can re-read with that encoding; ignoreCharset suppresses this on the re-read.
      if(elem == dtd.meta && !ignoreCharset) {
         MutableAttributeSet atts = getAttributes();
         if (atts != null) {
            String content = (String) atts.getAttribute(HTML.Attribute.CONTENT);
            if(content != null) {
               String httpEquiv = (String) atts.getAttribute(HTML.Attribute.HTTPEQUIV);
               // The boolean tells the exception whether content is a full content-type value
               // (false) or a bare charset name (true).
               if("content-type".equalsIgnoreCase(httpEquiv))
                  throw new ChangedCharSetException(content, false);
               else if("charset".equalsIgnoreCase(httpEquiv))
                  throw new ChangedCharSetException(content, true);
            }
         }
      }
      // Outside the BODY only META, BASE, ISINDEX, STYLE and LINK are passed on; other empty tags
      // are dropped without clearing attributes.
      if(bodyDepth == 0 &&
         elem != dtd.meta && elem != dtd.base &&
         elem != dtd.isindex && elem != styleElement &&
         elem != linkElement
        ) {
            // Not a valid tag at top level
         return;
      }
      if(tag.fictional()) {
         HtmlAttributeSet impliedAttrs = new HtmlAttributeSet();
         impliedAttrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
         callback.handleSimpleTag(tag.getHTMLTag(), impliedAttrs, getPosition());
      } else {
         callback.handleSimpleTag(tag.getHTMLTag(), getAttributes(), getPosition());
         clearAttributes();
      }
   }
   
   @Override
   protected final void handleEndTag(TagElement tag) {
      // Send an end tag.
      Element elem = tag.getElement();
      if(elem == dtd.body) {
         bodyDepth--;
         
      } else if(elem == dtd.title) {
         titleDepth--;
         // Once any TITLE closes, later title text is dropped even inside another TITLE, so only
         // the first title's text reaches the callback.
         titleClosed = true;
         
      } else if(elem == dtd.head) {
         headDepth--;
         
      } else if(elem == styleElement) {
          styleDepth--;
      }
      callback.handleEndTag(tag.getHTMLTag(), getPosition());
   }
   
   /**
    * Send text back to the given callback for further processing.
    */
   @Override
   protected final void handleText(char[] text) {
      // Text is kept inside BODY or STYLE, or inside a TITLE before the first TITLE close;
      // everything else in the head, such as stray whitespace, is discarded.
      if (text == null || ( (bodyDepth == 0) &&
                            (styleDepth == 0) &&
                            (titleDepth == 0 || titleClosed)
                          )) {
          return;
      }
      callback.handleText(text, getPosition());
   }
   
   /**
    * Send an error back to the given callback for further processing.
    */
   @Override
   protected final void handleError(String errorMessage) {
      // Uses the error position rather than the current position, so the report points at where
      // the problem was detected.
      callback.handleError(errorMessage, getErrorPosition());
   }
   
}
