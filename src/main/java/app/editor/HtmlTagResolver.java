/*
 * Resolves the request through ResolvedAttributes, then keeps only its HTML.Tag-keyed entries in a
 * new blank set of the same kind as the resolved source.
 */
package app.editor;

import javax.swing.text.AttributeSet;

public final class HtmlTagResolver implements AttributeResolver {
    private AttributeKeyPredicate tagFilter;

    private HtmlTagResolver() {
	tagFilter = new HtmlTagPredicate();
    }

    public static HtmlTagResolver create() {
	return new HtmlTagResolver();
    }

    @Override
    public final AttributeSet resolve(AttributeSet request) {
	AttributeSet source = ResolvedAttributes.resolve(request);
	return AttributeKeyFilter.filter(source, tagFilter);
    }
}
