/*
 * Converts an entry whose key is a StyleConstants into the matching CSS key and value; entries
 * with other keys, or keys that have no CSS mapping, come back as the same object.
 */
package app.editor;

import javax.swing.text.StyleConstants;

public final class StyleConstantUnwrapper {
    private static final ReflectionCache.CssReflection styleConstantMap =
	    new ReflectionCache.CssReflection();

    public static Object unwrap(Object oattr) {
	// The argument must be a SimpleAttributeEntry; anything else fails this cast.
	SimpleAttributeEntry attr = (SimpleAttributeEntry) oattr;
        Object wrappedKey = attr.getKey();
        Object wrappedValue = attr.getValue();

	if (wrappedKey instanceof StyleConstants) {
	    Object unwrappedKey = styleConstantMap.toCssKey(wrappedKey);
	    if (unwrappedKey != null) {
		Object unwrappedValue = styleConstantMap.toCssValue(wrappedKey, wrappedValue);
		// A mapped key whose value cannot be converted is treated as an error rather than passed
		// through.
		if (unwrappedValue == null)
		    throw new IllegalStateException();

		return SimpleAttributeEntry.of(unwrappedKey, unwrappedValue);
	    }
	}

	return attr;
    }
}
