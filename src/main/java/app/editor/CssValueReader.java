/*
 * Converts a CSS property string into the value the style sheet stores, by letting addCSSAttribute
 * write into a shared scratch set and reading the value back.
 */
package app.editor;

import javax.swing.text.html.CSS;

import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

final class CssValueReader {
    private static final MapAttributeSet scratchSet = new MapAttributeSet();

    public static Object readCssValue(EditorStyleSheet editor, CSS.Attribute attribute, String value) {
	editor.addCSSAttribute(scratchSet, attribute, value);
	Object result = scratchSet.getAttribute(attribute);
	// Cleared after each read, so the next conversion starts from an empty set.
	scratchSet.clear();
	return result;
    }
}
