/*
 * Turns attribute sets into arrays of key/value entries. toEntries reads a set's own names and
 * their values. resolveEntries first peels off document elements and AttributeSetWrapper layers,
 * then takes entries either from a StyleSource or from toEntries. getCssAttributes combines
 * resolveEntries with the cssCache function to list the CSS.Attribute names found inside sets
 * stored under HTML.Tag keys.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class AttributeEntries {
    /**
     * Maps one entry to the CSS.Attribute names of its nested set; an entry whose key is not an
     * HTML.Tag or whose value is not an AttributeSet gives an empty list.
     */
    private static final Function<SimpleAttributeEntry, List<CSS.Attribute>> cssCache =
	    new Function<SimpleAttributeEntry, List<CSS.Attribute>>(){
		@Override
		public final List<CSS.Attribute> apply(SimpleAttributeEntry attr) {
		    if (!(attr.getKey() instanceof HTML.Tag)
			    || !(attr.getValue() instanceof AttributeSet))
			return Collections.emptyList();

		    AttributeSet attributes = (AttributeSet) attr.getValue();
		    List<?> cssNames = EnumerationLists.toList(attributes.getAttributeNames());
		    return Lists.flatMapList(Optionals.castFunction(CSS.Attribute.class), cssNames);
		}};

    public static SimpleAttributeEntry[] toEntries(AttributeSet attributeSet) {
	int attributeCount = attributeSet.getAttributeCount();
	// An empty set returns a fresh zero-length array before any enumeration is created.
	if (attributeCount == 0)
	    return new SimpleAttributeEntry[0];

	Enumeration<?> keys = attributeSet.getAttributeNames();
	List<SimpleAttributeEntry> data = new ArrayList<SimpleAttributeEntry>(
		attributeSet.getAttributeCount());

	while (keys.hasMoreElements()) {
	    Object key = keys.nextElement();
	    Object value = attributeSet.getAttribute(key);
	    data.add(SimpleAttributeEntry.of(key, value));
	}

	return data.toArray(new SimpleAttributeEntry[data.size()]);
    }

    public static SimpleAttributeEntry[] resolveEntries(AttributeSet attributes) {
	AttributeSet resolved = attributes;

	// Unwrap elements and wrappers until a plain attribute set remains.
	boolean resolve = true;
	// Loops because an unwrapped set can itself be an element or another wrapper; it stops at the
	// first set that is neither.
	while (resolve) {
	    if (resolved instanceof AbstractDocument.AbstractElement)
		resolved = ResolvedAttributes.resolve(resolved);
	    else if (resolved instanceof AttributeSetWrapper)
		resolved = ((AttributeSetWrapper)resolved).getWrapped();
	    else
		resolve = false;
	}

	// A StyleSource supplies its entries through its source instead of having its names
	// enumerated.
	if (resolved instanceof StyleSource) {
	    return ((StyleSource)resolved).getSource().getEntries();
	} else {
	    return toEntries(resolved);
	}
    }

    public static List<CSS.Attribute> getCssAttributes(AttributeSet resolved) {
	List<SimpleAttributeEntry> attributes = Arrays.asList(resolveEntries(resolved));
	List<List<CSS.Attribute>> cssAttrs = Lists.mapList(cssCache, attributes);
	return ListFlattener.flatten(cssAttrs);
    }
}
