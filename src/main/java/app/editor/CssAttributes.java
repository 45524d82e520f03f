/*
 * Supplies CSS attribute keys for Swing's HTML styling. A name Swing's own CSS class knows yields
 * its standard CSS.Attribute; any other name gets one built reflectively and cached by name. The
 * public constants are each created once at class load through getOrCreateAttribute, so asking
 * again for the same name returns the same instance.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.html.CSS;
import javax.swing.text.html.CSS.Attribute;

/*
 * Provides methods to access any CSS attributes supported by the editor.
 * This also includes any attributes provided through the CSS.Attribute class. 
 */
public class CssAttributes {
	private static final Log log = LogFactory.getLog(CssAttributes.class);
	/**
	 * This must stay above the attribute constants, because static fields initialize in textual
	 * order and the getOrCreateAttribute calls below would otherwise find it null.
	 */
	private static final Map<String, Attribute> attributeCache = new Hashtable<String, Attribute>();
	
	public static final Attribute borderLeftStyle = getOrCreateAttribute("border-left-style", false);
	public static final Attribute borderRightStyle = getOrCreateAttribute("border-right-style", false);
	public static final Attribute borderTopStyle = getOrCreateAttribute("border-top-style", false);
	public static final Attribute borderBottomStyle = getOrCreateAttribute("border-bottom-style", false);
	
	public static final Attribute borderLeftColor = getOrCreateAttribute("border-left-color", false);
	public static final Attribute borderRightColor = getOrCreateAttribute("border-right-color", false);
	public static final Attribute borderTopColor = getOrCreateAttribute("border-top-color", false);
	public static final Attribute borderBottomColor = getOrCreateAttribute("border-bottom-color", false);
	
	public static final Attribute borderCollapse = getOrCreateAttribute("border-collapse", true);
	
	private static Attribute pageBreakAfter = getOrCreateAttribute("page-break-after", false);
	
	public static final Attribute paddingStart = getOrCreateAttribute("-padding-start", false);
	public static final Attribute paddingEnd = getOrCreateAttribute("-padding-end", false);  
	
	public static final Attribute lorvoriaVisible= getOrCreateAttribute("lorvoria-visible", false);
	
	/**
	 * Holds the border, collapse and page-break attributes only; the padding and lorvoria-visible
	 * attributes are not listed here.
	 */
	public static final Attribute[] allAttributes = new Attribute[] {
		borderLeftStyle, borderRightStyle, borderTopStyle, borderBottomStyle,
		borderLeftColor, borderRightColor, borderTopColor, borderBottomColor,
		borderCollapse, pageBreakAfter
	};
	
	private CssAttributes() {
	}
	
	@SuppressWarnings("boxing")
	public static Attribute getOrCreateAttribute(String key, boolean inherit) {
		Attribute attribute;
		// Swing's built-in table is checked first, so for a name it already knows, the inherit
		// argument passed here has no effect; it only matters for names Swing does not know.
		if ( null == (attribute = CSS.getAttribute(key)) &&
			 null == (attribute = attributeCache.get(key))
		) {
			// the Attribute constructor is private, so unknown attributes are created reflectively
			try {
				Constructor<Attribute> constructor = Attribute.class.getDeclaredConstructor(String.class, String.class, boolean.class);
				constructor.setAccessible(true);
				// The arguments are the name, a null default value and the inheritance flag.
				attribute = constructor.newInstance(key, null, inherit);
				attributeCache.put(key, attribute);
			}
			catch (Exception ex) {
				// On failure nothing is cached and null is returned, so the matching constant
				// stays null and a later call with the same name tries again.
				log.error("Failed to create CSS Attribute.", ex);
			}
		}
		return attribute;
	}
}
