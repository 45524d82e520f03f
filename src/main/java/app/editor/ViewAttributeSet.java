/*
 * Exposes one element's attributes as a chain of sets that inherits from the view attributes of
 * its parent element. create obtains the stacked sets from ViewAttributeBuilder, and
 * getResolveParent asks the editor for the parent element's set, so lookups climb the element
 * tree. getAttribute maps Swing's color and alignment keys to CSS keys, resolves inherit and
 * inherited properties through the parent, and converts raw values through CssValueReader. Font
 * sizes are resolved against the parent's size, with the editor default at the root and 16 when no
 * size is stored anywhere.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

public class ViewAttributeSet extends StackedAttributeSet {
	
	private final EditorStyleSheet editor;
	private final Element element;
	/**
	 * Lets size parsing check whether the element carries a font tag, evaluated only when the
	 * parser asks.
	 */
	private final Supplier<Boolean> hasFontTag = new Supplier() {
		@Override
		public final Object get() {
			return element.getAttributes().isDefined(HTML.Tag.FONT);
		};
	};
	/**
	 * Supplies the font size that a relative size is resolved against, the parent's size or the
	 * editor default.
	 */
	private final Supplier<Double> fontSize = new Supplier() {
            @Override
            public final Object get() {
                return getFontSizeFor(CSS.Attribute.FONT_SIZE);
            }
	};
	
	public static ViewAttributeSet create(final EditorStyleSheet editor, final Element element) {
		return new ViewAttributeSet(editor, element, ViewAttributeBuilder.buildAttributes(element, editor));
	}

	private ViewAttributeSet(final EditorStyleSheet editor, final Element element,
			final AttributeSet[] attributeSets) {
		super(attributeSets);
		this.editor = editor;
		this.element = element;
	}

	/**
	 * For font-size, the reference size is the parent's, so relative sizes don't scale against
	 * themselves; for any other key, such as an em width, it is this element's own font size.
	 */
	private double getFontSizeFor(final Object key) {
    if (key == CSS.Attribute.FONT_SIZE) {
            var parent = (ViewAttributeSet) getResolveParent();
            if (parent == null)
                    return editor.getDefaultFontSize();
            else
                    return parent.getFontSize();
    }
    return getFontSize();
}

private double getFontSize() {
    var as = this;
    Object v = null;
    // Walks up to the nearest set in the chain that stores a font-size, then parses it there, so a
    // relative value is resolved against that set's own parent.
    while ((v = as.superGetAttribute(CSS.Attribute.FONT_SIZE)) == null) {
            var parent = (ViewAttributeSet) as.getResolveParent();
            if (parent == null)
                    break;
            else
                    as = parent;
    }
    if (v == null)
            return 16;
    else
            return as.parseFontSize(v);
}

    /**
     * Looks up the attribute without key mapping, walking up to the parents
     * while the value is inherited.
     */
    public final Object resolveAttribute(final Object key) {
            // At the root the last stored value is returned even if it is null or "inherit".
            for (var as = this;;) {
                    var swingValue = as.superGetAttribute(key);
                    if (!as.shouldInherit(key, swingValue)) {
                            return swingValue;
                    }
                    var parent = (ViewAttributeSet) as.getResolveParent();
                    if (parent == null)
                            return swingValue;
                    else
                            as = parent;
            }
    }

    /**
     * Rounds up: 12.3 becomes 13.
     */
    public final int getPixelFontSize() {
        return (int) Math.ceil(getFontSize());
    }

	@Override
	public Object getAttribute(final Object inputKey) {		
		var key = inputKey;
		if (key == StyleConstants.Foreground) {
			key = CSS.Attribute.COLOR;
		} else if (key == StyleConstants.Background) {
			key = CSS.Attribute.BACKGROUND_COLOR;
		} else if (key == StyleConstants.Alignment) {
			key = CSS.Attribute.TEXT_ALIGN;
		}
		{
          final var object = superGetAttribute(key);
          if (shouldInherit(key, object)) {
                final var parent = (ViewAttributeSet) getResolveParent();
                // The parent receives the original key, so it applies the same Swing-to-CSS
                // mapping and conversion.
                if (parent != null)
                        return parent.getAttribute(inputKey);
          }
          if (object == null) {
                return null;
          }
          if (inputKey == StyleConstants.Foreground || inputKey == StyleConstants.Background) {
                return CssColorParser.toColor(object);
          }
          if (inputKey == StyleConstants.Alignment) {
                if ("right".equals(object.toString()))
                        return StyleConstants.ALIGN_RIGHT;
                if ("center".equals(object.toString()))
                        return StyleConstants.ALIGN_CENTER;
                if ("justify".equals(object.toString()))
                        return StyleConstants.ALIGN_JUSTIFIED;
                // Any other value, including "left" or an unknown word, maps to ALIGN_LEFT.
                return StyleConstants.ALIGN_LEFT;
          }
          if (key == CSS.Attribute.FONT_SIZE) {
                // A parsed 13.2 becomes "14pt" before readValue converts it.
                final int size = (int) Math.ceil(parseFontSize(object));
                return readValue(key, size + "pt");
          }
          if (key == CSS.Attribute.TEXT_DECORATION) {
                final AttributeSet parent = getResolveParent();
                final Object decoration = readValue(key, object);
                final Object parentDecoration;
                // The parent's result already includes its own ancestors, so "underline" under a
                // parent with "line-through" gives "underline line-through".
                if (parent != null && (parentDecoration = parent.getAttribute(key)) != null)
                        return decoration + " " + readValue(key, parentDecoration);
                return decoration;
          }
          if (sizeAttributes.contains(key)) {
                var size = object.toString().trim();
                // "100px" becomes "100"; a width of "2em" with a 12-point font becomes "24".
                if (size.endsWith("px")) {
                        size = size.substring(0, size.length() - 2);
                } else if (size.endsWith("em")) {
                        // em values are scaled by the inherited font size
                        final double emSize = getFontSizeFor(key);
                        size = Integer.toString((int) Math.ceil(
                                Double.parseDouble(size.substring(0, size.length() - 2)) * emSize));
                }
                final var value = readValue(key, size);
                // A String result means the size could not be read, so null is returned instead.
                if (value instanceof String)
                        return null;
                return value;
          }
          return readValue(key, object);
		}
	}

    /**
     * Converts a font-size value to a numeric size.
     */
    private double parseFontSize(final Object o) {
            return LazyLookup.parse(o, hasFontTag).resolve(fontSize);
    }

    /**
     * A missing value inherits only for CSS properties that Swing marks as inherited, except color
     * on an hr element and text-align on an element that ElementUtils treats as alignable. A
     * stored value inherits only when it reads "inherit" in any letter case.
     */
    private boolean shouldInherit(final Object key, final Object value) {
        if (value == null) {
          final var isCSSAttribute = key instanceof CSS.Attribute;
          final var isCspShritable = isCSSAttribute && ((CSS.Attribute) key).isInherited();
          final var isFlagSupressedColor = isCspShritable && key == CSS.Attribute.COLOR && ElementUtils.getTag(element) == HTML.Tag.HR;
          return isCspShritable && !isFlagSupressedColor
                  && !(key == CSS.Attribute.TEXT_ALIGN && ElementUtils.isAlignable(element));
        } else {
          return "inherit".equalsIgnoreCase(value.toString());
        }
    }
	
	private Object readValue(final Object key, final Object value) {
		// An empty string counts as no value.
		if (value instanceof String && ((CharSequence) value).length() == 0) {
			return null;
		}
		
		if (!(key instanceof StyleConstants)) {
	        final var object = CssValueReader.readCssValue(editor, (CSS.Attribute) key, value.toString());
	        if (object != null) {
	          return object;
	        }
	        // When the reader gives no result, a raw string for a listed key becomes null, while
	        // other keys keep their raw value.
	        if (unresolvableAttributes.contains(key) && (value instanceof String)) {
	            return null;
	        }
        }
        return value;
	}
	
	@Override
	public AttributeSet getResolveParent() {
		// Each parent set comes from the editor, and getAttribute and the font-size code cast it
		// to ViewAttributeSet.
		if (element == null)
			return null;
		final var parent = element.getParentElement();
		if (parent == null)
			return null;
		return editor.getViewAttributes(parent);
	}

  @Override
  public String toString() {
          return "ViewAttributeSet for " + element;
  }
  
  /**
   * Width and height are the only keys that get the px and em handling in getAttribute.
   */
  private static final List<Object> sizeAttributes = Arrays.asList(new Object[] {
          CSS.Attribute.WIDTH, CSS.Attribute.HEIGHT 
  });

	// Plain lookup of the stored value, without this class's key mapping and inheritance.
  private Object superGetAttribute(final Object key) {
          return super.getAttribute(key);
  }

	/**
	 * Keys whose string values are dropped when CssValueReader cannot read them.
	 */
	private static final Set<Object> unresolvableAttributes = Collections
			.unmodifiableSet(new HashSet<>(Arrays.asList(new Object[] {
                    CSS.Attribute.MARGIN_LEFT,
                    CSS.Attribute.MARGIN_RIGHT, 
					CSS.Attribute.MARGIN_TOP, 
                    CSS.Attribute.MARGIN_BOTTOM,
                    CSS.Attribute.PADDING_LEFT, 
                    CSS.Attribute.PADDING_RIGHT, 
                    CSS.Attribute.PADDING_TOP,
                    CSS.Attribute.PADDING_BOTTOM, 
					CSS.Attribute.VERTICAL_ALIGN, 
                    CSS.Attribute.FONT_WEIGHT,
                    CSS.Attribute.FONT_FAMILY, 
					CSS.Attribute.FONT_SIZE, 
                    CSS.Attribute.LIST_STYLE_TYPE,
                    CSS.Attribute.BACKGROUND_POSITION,
                    CSS.Attribute.BACKGROUND_IMAGE, 
					CSS.Attribute.BACKGROUND_REPEAT, 
                    CSS.Attribute.COLOR,
                    CSS.Attribute.BACKGROUND_COLOR })));

}
