/*
 * Turns an XML description of property changes on a document element into an
 * ElementPropertiesOperation. Each child element of the description names one attribute (the
 * element name, an HTML attribute or a CSS property) with new and original values, optionally
 * scoped to a tag. build sorts each into three sets: new values, old values being removed, and
 * residual values kept from the element's current attributes. Tag-scoped changes live in nested
 * per-tag sets under the tag key. The operation receives the new values and the removed names, and
 * the old and residual sets are then assigned to it.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.AttributeFilter;
import app.editor.AttributeFilterImpl;
import app.editor.AttributeResolver;
import app.editor.AttributeSetFactory;
import app.editor.MapAttributeSet;
import app.editor.TagResolver;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds an ElementPropertiesOperation from an XML change description. The three value sets are
 * replaced with fresh sets on every build, so one builder must not be used for two builds at once.
 */
public class SetPropertiesBuilder {
    private static final Log log = LogFactory.getLog(SetPropertiesBuilder.class);

    private final HTMLDocument document;

    /**
     * Top-level keys are attribute names, or tags whose values are nested sets of that tag's
     * attributes.
     */
    private MutableAttributeSet newValues = new MapAttributeSet();
    private MutableAttributeSet oldValues = new MapAttributeSet();
    private MutableAttributeSet residualValues = new MapAttributeSet();
    private final AttributeFilterImpl resolver = new AttributeFilterImpl();

    public SetPropertiesBuilder(HTMLDocument document) {
        this.document = document;
    }

    /**
     * Builds the properties operation for an element from an XML description of the change.
     *
     * @param element The element the change applies to
     * @param change An XML description of the change
     * @return the operation, or null when the change is empty
     */
    public final ElementPropertiesOperation build(final Element element, final org.w3c.dom.Element change) {
        // A description with no child nodes of any kind yields no operation.
        if (change.getChildNodes().getLength() == 0) {
            logEmptyChange(element);
            return null;
        }

        newValues = new MapAttributeSet();
        oldValues = new MapAttributeSet();
        residualValues = new MapAttributeSet();

        // Residual values start as the element's filtered and resolved attributes, without
        // changeid or the element name; each change then edits them.
        MutableAttributeSet existingAttributes = AttributeFilter.filter(element.getAttributes());
        existingAttributes = resolver.resolve(existingAttributes);
        residualValues.addAttributes(existingAttributes);
        residualValues.removeAttribute("changeid");
        residualValues.removeAttribute(StyleConstants.NameAttribute);

        final NodeList changes = change.getChildNodes();
        for (int i = 0; i < changes.getLength(); i++) {
            final Node node = changes.item(i);
            if (!(node instanceof org.w3c.dom.Element)) continue;

            final org.w3c.dom.Element changeElement = (org.w3c.dom.Element) node;
            final String tag = changeElement.getAttribute("tag");
            final String newValue = changeElement.getAttribute("new");
            final String oldValue = changeElement.getAttribute("original");

            // elementchange targets the element name. Otherwise a name attribute is looked up as
            // an HTML attribute key, falling back to the raw string, and without one the css
            // attribute is looked up as a CSS property.
            Object name = null;
            if ("elementchange".equals(changeElement.getNodeName()))
                name = StyleConstants.NameAttribute;
            else {
                String aAttName = changeElement.getAttribute("name");
                if (aAttName == null || aAttName.isEmpty()) {
                    name = (changeElement.getAttribute("css") == null) ? null : CSS.getAttribute(changeElement.getAttribute("css"));
                } else {
                    Object attKey = HTML.getAttributeKey(aAttName);
                    if (attKey == null) attKey = aAttName;
                    name = attKey;
                }
            }
            AttributeSet attributes = element.getAttributes();

            // Untagged changes edit the top-level sets directly.
            if (tag == null || tag.isEmpty()) {
                applyChange(newValues, oldValues, residualValues, name, newValue, oldValue);
                continue;
            }

            HTML.Tag htmlTag = TagResolver.tagFor(tag);
            // A tag counts as newly added when the element's attributes, minus changeid, are empty
            // or hold only the element name. E.g. {name, changeid} counts as added, but {name,
            // class} does not.
            if (newValue != null) {
                final MutableAttributeSet tagAttributes = AttributeSetFactory.copyOf(attributes);
                tagAttributes.removeAttribute("changeid");

                boolean tagWasAdded = true;
                final int attCount = tagAttributes.getAttributeCount();
                if (attCount != 0)
                    if (attCount != 1 || !tagAttributes.isDefined(StyleConstants.NameAttribute)) tagWasAdded = false;

                if (!tagWasAdded) {
                    // apply the change to each wrapper tag the element defines
                    for (final Object wrapperTag : ElementPropertiesOperation.getWrapperTags(htmlTag)) {
                        // Only wrapper tags that the element's attributes define receive the
                        // change, and the tag itself is then skipped.
                        if (attributes.isDefined(wrapperTag))
                            applyProperty(wrapperTag, name, newValue, oldValue);
                    }
                    continue;
                }
            }

            // Reached for removals (no new value) and for newly added tags, so the change goes
            // under the tag itself.
            applyProperty(htmlTag, name, newValue, oldValue);
        }

        // No operation is built when all three sets end up empty.
        if (newValues.getAttributeCount() == 0 && oldValues.getAttributeCount() == 0 && residualValues.getAttributeCount() == 0) {
            logEmptyChange(element);
            return null;
        }

        // Removed names are the top-level keys of the old set, so a tag-scoped removal lists the
        // tag rather than its inner attribute.
        Collection removedNames = new HashSet();
        Enumeration oldNames = oldValues.getAttributeNames();
        while (oldNames.hasMoreElements()) {
            removedNames.add(oldNames.nextElement());
        }
        ElementPropertiesOperation elementPropertiesOperation = new ElementPropertiesOperation(element, newValues, removedNames);
        elementPropertiesOperation.removedAttributes = oldValues;
        elementPropertiesOperation.replacedAttributes = residualValues;

        return elementPropertiesOperation;
    }

    /**
     * The message is built only when debug logging is on. It identifies the element by changeid,
     * falling back to its id attribute.
     */
    private static void logEmptyChange(final Element element) {
        if (log.isDebugEnabled()) {
            Object changeID = element.getAttributes().getAttribute("changeid");
            if (changeID == null)
                changeID = element.getAttributes().getAttribute(HTML.Attribute.ID);

            log.debug("Empty SetProperties operation detected, ignoring change ID " + changeID);
        }
    }

    private void applyChange(MutableAttributeSet newValues, MutableAttributeSet oldValues, MutableAttributeSet residualValues, Object name, String newValue, String oldValue) {
        // Both values must be non-null and non-empty.
        final boolean hasValues = newValue != null && !newValue.isEmpty() && oldValue != null && !oldValue.isEmpty();

        // An element name change needs both values; otherwise nothing is recorded.
        if (name == StyleConstants.NameAttribute && !hasValues) {
            log.debug("Invalid Element name change operation, ignoring " + newValue + " to " + oldValue);
            return;
        }

        // With both values, the original stays in the residual set; otherwise the attribute is
        // dropped from it. E.g. new "red" with original "blue" leaves residual blue and new red,
        // while new "" with original "blue" removes it from residual and puts blue in the old
        // values.
        if (hasValues)
            putValue(residualValues, name, oldValue);
        else if (name != null)
            residualValues.removeAttribute(name);

        if (newValue != null && !newValue.isEmpty())
            putValue(newValues, name, newValue);
        else
            putValue(oldValues, name, oldValue);
    }


    private void applyProperty(Object htmlTag, Object name, String newValue, String oldValue) {
        // per-tag sub sets of the new, old and residual values
        MutableAttributeSet newTagAttributes = lookupOrCreate(htmlTag, newValues);
        // Sub-sets that do not yet exist are fresh and unattached until stored below.
        MutableAttributeSet oldTagAttributes = lookupOrCreate(htmlTag, oldValues);
        MutableAttributeSet residualTagAttributes = lookupOrCreate(htmlTag, residualValues);

        applyChange(newTagAttributes, oldTagAttributes, residualTagAttributes, name, newValue, oldValue);

        // For a set or a change, the tag's new set is built from its residual values first, with
        // the new values added after them.
        if (newValue != null) {
            final MutableAttributeSet combinedAttributes = new MapAttributeSet();
            combinedAttributes.addAttributes(residualTagAttributes);
            combinedAttributes.addAttributes(newTagAttributes);
            newValues.addAttribute(htmlTag, combinedAttributes);

            // A tag with no residual attributes left is removed from the residual set rather than
            // kept empty.
            if (residualTagAttributes.getAttributeCount() > 0)
                residualValues.addAttribute(htmlTag, residualTagAttributes);
            else
                residualValues.removeAttribute(htmlTag);
        } else if (oldValue != null) {
            // For a pure removal, the tag's old set is stored and its old values are also copied
            // into the tag's residual sub-set.
            oldValues.addAttribute(htmlTag, oldTagAttributes);
            residualTagAttributes.addAttributes(oldTagAttributes);
        }
    }

    /**
     * Returns the nested set stored under the key when it is mutable. Otherwise it returns a new
     * empty set that is not stored, so callers must add it themselves.
     */
    private static MutableAttributeSet lookupOrCreate(Object key, MutableAttributeSet set) {
        Object element = set.getAttribute(key);
        if (element == null || !(element instanceof MutableAttributeSet))
            element = new MapAttributeSet();

        return (MutableAttributeSet) element;
    }

    /**
     * Element names are normalised through TagResolver, CSS properties go through the document's
     * style sheet, and other names are stored as given; a null name is ignored.
     */
    private void putValue(MutableAttributeSet attributeSet, Object name, String newValue) {
        if (name == StyleConstants.NameAttribute)
            attributeSet.addAttribute(name, TagResolver.toElementName(newValue, false, true));
        else if (name instanceof CSS.Attribute)
            document.getStyleSheet().addCSSAttribute(attributeSet, (CSS.Attribute) name, newValue);
        else if (name != null)
            attributeSet.addAttribute(name, newValue);
    }
}
