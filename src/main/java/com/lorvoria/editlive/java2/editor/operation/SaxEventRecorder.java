/*
 * Records a sequence of SAX blocks (text, start element and end element) built from Swing HTML
 * attribute sets, and replays them in order to a ContentHandler through writeTo. Content runs
 * carry their inline tags as attributes. A stack of open inline tags with their attribute sets
 * lets consecutive runs share wrappers: tags that no longer apply are closed and new ones are
 * opened. addEndTag closes every open inline tag before the given end tag. insertBlocks splices
 * another recorder's blocks in after a number of text characters and start elements.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.AttributeCopier;

import app.editor.AttributeFilter;
import app.editor.AttributeSetFactory;
import app.editor.MapAttributeSet;
import app.editor.XmlWriter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public final class SaxEventRecorder {

    /**
     * List order is output order; writeTo and insertBlocks both depend on it.
     */
    final List<Block> blocks = new ArrayList<Block>();

    /**
     * Each entry is {HTML.Tag, AttributeSet}, with the outermost open inline tag at the bottom.
     */
    private Stack<Object[]> tagStack = new Stack<Object[]>();

    /**
     * Maps an element ID to the tag name written for images flagged as custom tags.
     */
    private final Map<String, String> customTagNames;

    public SaxEventRecorder(Map<String, String> customTagNames) {
        this.customTagNames = customTagNames;
    }

    public final void writeTo(ContentHandler handler) throws SAXException {
        for (Block block : blocks) block.write(handler);
    }

    public final void addContent(String text, AttributeSet attributes) {
        Object tag = ElementUtils.tagOf(attributes);
        // Text content goes through the inline-tag stack; every other element becomes an empty
        // start/end pair below.
        if (tag == HTML.Tag.CONTENT) {
            addContent(text, attributes, this);
            return;
        }
        // An image flagged with iseljcustomtag is replaced by a customTag element whose content
        // attribute holds the name mapped to its ID, inside angle brackets.
        if (tag == HTML.Tag.IMG && "true".equals(attributes.getAttribute("iseljcustomtag"))) {
            final String id = (String) attributes.getAttribute(HTML.Attribute.ID);
            attributes = new MapAttributeSet();
            ((MutableAttributeSet)attributes).addAttribute(StyleConstants.NameAttribute, "customTag");
            ((MutableAttributeSet)attributes).addAttribute(HTML.Attribute.CONTENT, "<" + customTagNames.get(id) + '>');
            tag = "customTag";
        }
        
        // The stack of open inline tags is left as it is for these elements.
        blocks.add(new StartElementBlock(attributes));
        blocks.add(new EndElementBlock(tag));
    }

    private static void addContent(final String text, final AttributeSet content, final SaxEventRecorder xmlWriter) {
        // Works on a copy, so matched tags can be removed without changing the caller's
        // attributes.
        MutableAttributeSet attributes = AttributeSetFactory.copyOf(content);

        // Find the first open tag that no longer applies to this content
        Object firstRemoved = null;
        // Stack iterates from the bottom, so matching starts at the outermost tag. Each matched
        // tag is removed from the copy, leaving only new tags. E.g. with stack [b, i] and content
        // defining b and u, b matches, i is missing, and i becomes firstRemoved.
        for (final Object[] element : xmlWriter.tagStack) {
            final HTML.Tag tag = (HTML.Tag) element[0];

            if (!attributes.isDefined(tag)) {
                firstRemoved = tag;
                break;
            }

            AttributeSet tagAttributes = (AttributeSet) attributes.getAttribute(tag);
            if (!tagAttributes.equals(element[1])) {
                firstRemoved = tag;
                break;
            }

            attributes.removeAttribute(tag);
        }

        if (firstRemoved != null) {
            // Closes tags from the innermost down to and including firstRemoved, so anything
            // nested inside it is closed too, even if it still applies; such tags are left in the
            // copy and reopened below.
            while ((HTML.Tag) xmlWriter.tagStack.peek()[0] != firstRemoved) {
                xmlWriter.blocks.add(new EndElementBlock(xmlWriter.popTag()));
            }

            xmlWriter.blocks.add(new EndElementBlock(xmlWriter.popTag()));
        }

        // HTML.Tag keys left in the copy are tags this run opens; each is pushed and started in
        // enumeration order. Non-tag keys are skipped.
        final Enumeration attributeNames = attributes.getAttributeNames();
        while (attributeNames.hasMoreElements()) {
            final Object key = attributeNames.nextElement();
            if (!(key instanceof HTML.Tag)) continue;
            final AttributeSet attributeSet = (AttributeSet) attributes.getAttribute(key);

            xmlWriter.tagStack.add(new Object[] {
                    key, attributeSet
            });

            xmlWriter.blocks.add(new StartElementBlock((HTML.Tag) key, attributeSet));
        }

        xmlWriter.blocks.add(new TextBlock(text));
    }

    public final void addEndTag(HTML.Tag tag) {
        // A trailing space before the end tag is written as a non-breaking space
        if (!blocks.isEmpty()) {
            final Block lastBlock = blocks.get(blocks.size() - 1);
            if (lastBlock instanceof TextBlock) {
                final TextBlock textBlock = (TextBlock) lastBlock;
                String text = (String) textBlock.value;
                // Only text longer than one character is changed. "a " becomes "a&#160;", but a
                // lone " " is left as it is.
                if (text != null && text.length() > 1 && text.endsWith(" ")) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(text.substring(0, text.length() - 1));
                    sb.append("&#160;");
                    textBlock.value = sb.toString();
                }
            }
        }

        // Closes inline tags innermost first, leaving the stack empty for the next block.
        while (!tagStack.isEmpty()) {
            final HTML.Tag tagOnStack = popTag();
            blocks.add(new EndElementBlock(tagOnStack));
        }

        blocks.add(new EndElementBlock(tag));
    }

    private HTML.Tag popTag() {
        final Object[] tagStackItem = tagStack.pop();
        return (HTML.Tag) tagStackItem[0];
    }

    public final void insertBlocks(SaxEventRecorder recorder, int elementCount, int contentLength) {
        // Skip past the given amount of text and start elements before inserting
        int index = 0, skippedContentLength = 0, skippedElementCount = 0;
        // The loop stops once both targets are reached, so the insertion index is just past the
        // block that reached the last one. E.g. blocks [start p, text "abc", end p] with
        // elementCount 1 and contentLength 2 pass the start and the text, and insert at index 2.
        // Text blocks count their full length, so a text block is never split; end blocks advance
        // the index but neither count.
        final Iterator iterator = blocks.iterator();
        while (iterator.hasNext() && (skippedContentLength < contentLength || skippedElementCount < elementCount)) {
            final Block block = (Block) iterator.next();
            if (block instanceof TextBlock) skippedContentLength += ((CharSequence) block.value).length();
            else if (block instanceof StartElementBlock) skippedElementCount++;
            index++;
        }

        // The other recorder's block objects are added by reference, not copied.
        blocks.addAll(index, recorder.blocks);
    }

    abstract static class Block {

        /**
         * Text for TextBlock, or the element name or tag for element blocks; addEndTag can rewrite
         * a TextBlock's text.
         */
        protected Object value;

        abstract void write(ContentHandler contentHandler) throws SAXException;
    }

    static final class TextBlock extends Block {

        TextBlock(String text) {
            this.value = text;
        }

        @Override
        final void write(ContentHandler contentHandler) throws SAXException {
            final char[] chars = ((String) value).toCharArray();
            contentHandler.characters(chars, 0, chars.length);
        }
    }

    static final class StartElementBlock extends Block {

        private final AttributesImpl attributes = new AttributesImpl();

        /**
         * The element name is taken from NameAttribute. HTML.Tag keys and attributes
         * AttributeFilter ignores are skipped, and every other attribute is written with its key
         * and value as strings.
         */
        StartElementBlock(AttributeSet content) {
            final MutableAttributeSet attributeSet = new MapAttributeSet();
            AttributeCopier.copy(content, attributeSet);

            final Enumeration attNames = attributeSet.getAttributeNames();
            while (attNames.hasMoreElements()) {
                final Object attKey = attNames.nextElement();
                if (attKey.equals(StyleConstants.NameAttribute)) {
                    value = attributeSet.getAttribute(StyleConstants.NameAttribute);
                } else if (!(attKey instanceof HTML.Tag)) {
                    if (!AttributeFilter.isIgnored(attKey)) {
                        final Object attValue = attributeSet.getAttribute(attKey);
                        XmlWriter.addAttribute(attributes, attKey.toString(), attValue.toString());
                    }
                }
            }
        }

        StartElementBlock(HTML.Tag tag, AttributeSet content) {
            // Builds the attributes through the other constructor, then replaces whatever name it
            // found with the given tag.
            this(content);
            this.value = tag;
        }

        @Override
        final void write(ContentHandler contentHandler) throws SAXException {
            XmlWriter.startElement(contentHandler, value.toString(), attributes);
        }
    }

    static final class EndElementBlock extends Block {

        EndElementBlock(Object tag) {
            this.value = tag;
        }

        @Override
        final void write(ContentHandler contentHandler) throws SAXException {
            XmlWriter.endElement(contentHandler, value.toString());
        }
    }
}
