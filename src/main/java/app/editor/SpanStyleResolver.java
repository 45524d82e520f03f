/*
 * Fills in span values that the document's span style defines, taking them from an element and its
 * chain of resolve parents. When the given set has no span entry or the document has no span
 * style, resolveSpanAttributes returns that set unchanged; otherwise it returns a deep copy with
 * the missing values added.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

public final class SpanStyleResolver {
	private final StyledDocument document;

	public SpanStyleResolver(StyledDocument document) {
		this.document = document;
	}
	
	public final AttributeSet resolveSpanAttributes(Element element, AttributeSet origAttributes) {
		final HTML.Tag SPAN = HTML.Tag.SPAN;  
		
		if (!origAttributes.isDefined(SPAN)) {
			// no span in the base attributes
			return origAttributes;
		}
		else {
			Style spanStyle;
			if (null == (spanStyle = document.getStyle(SPAN.toString()))) {
				// no styles for span
				return origAttributes;
			}
			else {
				Element parent = element;
				MutableAttributeSet clone = AttributeDeepCopy.deepCopy(origAttributes);
				// The copy's span entry also receives each added value, so it must be a mutable
				// set or this cast fails.
				MutableAttributeSet resolved = (MutableAttributeSet) clone.getAttribute(SPAN); 
				for (AttributeSet after = parent.getAttributes(); after != null; after = after.getResolveParent()) {
					AttributeSet span;
					if (null != (span = (AttributeSet) after.getAttribute(SPAN))) {
						Enumeration<?> toResolve = span.getAttributeNames();
						while (toResolve.hasMoreElements()) {
							Object key = toResolve.nextElement();
							if (spanStyle.getAttribute(key) != null) {
								// Because the walk goes outward from the element, the first value
								// found for a key wins, and keys already in the copy are never
								// overwritten.
								if (!clone.isDefined(key)) {
									Object value = span.getAttribute(key);
									clone.addAttribute(key, value);
									resolved.addAttribute(key, value);
								}
							}
						}
					}
				}
				return clone;
			}
		}
	}
}
