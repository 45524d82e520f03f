/*
 * Accepts a key only when it is an HTML.Tag; null and every other key are rejected.
 */
package app.editor;

import javax.swing.text.html.HTML;

public final class HtmlTagPredicate implements AttributeKeyPredicate {
	@Override
	public final boolean test(Object key) {
		return key instanceof HTML.Tag;
	}
}
