/*
 * Builds the ordered array of attribute sets that ViewAttributeSet stacks for one element of an
 * HTML document. buildAttributes resolves the element's attributes into key/value entries and
 * finds the last entry keyed by an HTML tag. It then appends sets in a fixed order: that tag's CSS
 * attributes, link rules, the translated attributes from that tag onward, style-sheet rules for
 * the tags, earlier tags' CSS attributes, the translated attributes before the tag, and the class
 * rule and table prepend set. Every set added through addIfNonEmpty or addRule is preceded by the
 * margin, padding and shorthand fragments from addBoxRules.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

public final class ViewAttributeBuilder {

	/**
	 * Returns a new array whose order is the order the sets were appended to rules. The resolved
	 * entries must hold at least one entry, because pairs[lastTagIndex] is read even when no tag
	 * is present and the index falls back to 0.
	 */
	static AttributeSet[] buildAttributes(final Element element,
			final EditorStyleSheet editor) {
		if (element == null) {
			return new AttributeSet[0];
		}
		final var pairs = AttributeEntries.resolveEntries(element
				.getAttributes());
		final var rules = new ArrayList<AttributeSet>();
		// For entries [COLOR, B, TEXT_DECORATION, SPAN, FONT_SIZE] this is 3, so the SPAN entry is
		// the split point for the rest of the method.
		final var lastTagIndex = lastTagIndex(pairs);

		addTagAttributes(rules, pairs[lastTagIndex]);
		addLinkRules(rules, pairs, editor, element);
		{
          // The working set holds the last tag entry and every entry after it; entries before it
          // are folded in only for text-decoration, just below.
          final var as = attributesFrom(pairs, lastTagIndex);
          mergeTextDecoration(pairs, lastTagIndex, as);
          // Each border shorthand present also yields its width longhand, so later width lookups
          // see a value without parsing the shorthand themselves.
          copyBorderWidth(as, CSS.Attribute.BORDER_TOP,
                  CSS.Attribute.BORDER_TOP_WIDTH);
          copyBorderWidth(as, CSS.Attribute.BORDER_BOTTOM,
                  CSS.Attribute.BORDER_BOTTOM_WIDTH);
          copyBorderWidth(as, CSS.Attribute.BORDER_RIGHT,
                  CSS.Attribute.BORDER_RIGHT_WIDTH);
          copyBorderWidth(as, CSS.Attribute.BORDER_LEFT,
                  CSS.Attribute.BORDER_LEFT_WIDTH);
          // A table's align attribute is dropped before translateHTMLToCSS runs, so it never
          // becomes a CSS property of the table.
          if (as.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TABLE &&
                  as.isDefined(HTML.Attribute.ALIGN)) {
                  as.removeAttribute(HTML.Attribute.ALIGN);
          }
          // ElementAttributeView pairs the element with the working set, and the editor returns
          // its CSS translation as a mutable set that the padding and border steps below edit in
          // place.
          final MutableAttributeSet translated = translate(element, as, editor);
          {
            final HtmlAttributeSet prependAs = new HtmlAttributeSet();
            final var addToPrepend = AttributeFilter.filter(prependAs);
            // cellpadding moves the padding values out of the translated set into prependAs
            final AttributeSet elementAttribtues = element.getAttributes();
            final Optional<AttributeSet> cellpadding;
            if (elementAttribtues.getAttribute(HTML.Attribute.CELLPADDING) == null) {
              cellpadding = Optional.empty();
            } else {
              final CSS.Attribute[] paddings = { 
                      CSS.Attribute.PADDING_RIGHT, 
                      CSS.Attribute.PADDING_LEFT,
                      CSS.Attribute.PADDING_TOP, 
                      CSS.Attribute.PADDING_BOTTOM 
              };
              cellpadding = Optional.some(extractPadding(translated, elementAttribtues, CSS.Attribute.PADDING, paddings));
            }
            // ifPresent only acts when the element has a cellpadding attribute; otherwise
            // prependAs gets nothing from the padding step.
            cellpadding.ifPresent(addToPrepend, Unit.INSTANCE);
            removeUnusedBorders(translated, element).ifPresent(addToPrepend, Unit.INSTANCE);
            // The translated set, with any moved padding values already taken out, is added only
            // if something is left in it.
            addIfNonEmpty(translated, rules, editor);
            final Object ek = pairs[lastTagIndex].getKey();
            // Only leaf elements get the style-sheet rule for their last tag here; non-leaf
            // elements receive tag rules only through the class branch below.
            if (element.isLeaf() && ek instanceof HTML.Tag) {
                    addRule((HTML.Tag) ek, element, rules, editor);
            }
            // Earlier tags are visited from the nearest one back to the first, so their CSS
            // attributes follow in that order.
            addRules(rules, pairs, lastTagIndex);
            addLeafRules(rules, pairs, lastTagIndex, element, editor);

            final var beforeAttrs = attributesBefore(pairs, lastTagIndex);
            addIfNonEmpty(translate(element, beforeAttrs, editor), rules, editor);

            final var attributes = element.getAttributes();
            // When a class is defined, the class-derived rule comes before the table prepend set;
            // without a class, the prepend set comes first.
            if (attributes.isDefined(HTML.Attribute.CLASS)) {
                    addRule(ElementUtils.getTagFromClass(attributes), element, rules,
                            editor);

                    addIfBlock(element, rules, prependAs);
            } else {
                    addIfBlock(element, rules, prependAs);

                    addRule(ElementUtils.getTagFromClass(attributes), element, rules,
                            editor);
            }
          }
		}

		return rules.toArray(new AttributeSet[rules.size()]);

	}

	/**
	 * The shorthand value is cast to String, so a non-string border value here would fail the
	 * cast.
	 */
	private static void copyBorderWidth(final MutableAttributeSet as,
			final CSS.Attribute source, final CSS.Attribute dest) {
		final var object = as.getAttribute(source);
		if (object != null) {
			as.addAttribute(dest, BorderParser.parse((String) object).width());
		}
	}

	/**
	 * Swaps one key: the value already in to is removed and returned, and from's value, if from
	 * defines the key, takes its place. With to holding padding-top "4" and from lacking it, the
	 * result is "4" and to no longer has padding-top.
	 */
	private static Object moveAttribute(final AttributeSet from,
			final MutableAttributeSet to, final CSS.Attribute key) {
		final var other = to.getAttribute(key);
		to.removeAttribute(key);
		if (from.isDefined(key)) {
			to.addAttribute(key, from.getAttribute(key));
		}
		return other;
	}

	/**
	 * For leaf elements, adds the style-sheet rule of each tag before index first, walking from
	 * first - 1 down to 0.
	 */
	private static void addLeafRules(final List<AttributeSet> rules,
			final SimpleAttributeEntry[] pairs, final int first, final Element element,
			final EditorStyleSheet editor) {
		if (element.isLeaf()) {
			for (var i = first - 1; i >= 0; i--) {
				final Object ek = pairs[i].getKey();
				if (ek instanceof HTML.Tag) {
					addRule((HTML.Tag) ek, element, rules, editor);
				}
			}
		}
	}

	/**
	 * Unlike addLeafRules, this runs for leaf and non-leaf elements alike and adds each earlier
	 * tag's own CSS attributes, not style-sheet rules.
	 */
	private static void addRules(final List<AttributeSet> rulesToAddTo,
			final SimpleAttributeEntry[] pairs, final int last) {
			for (var i = last - 1; i >= 0; i--) {
				addTagAttributes(rulesToAddTo, pairs[i]);
			}
	}

	private static void addLinkRules(final List<AttributeSet> rules,
			final SimpleAttributeEntry[] pairs, final EditorStyleSheet editor, final Element element) {
		// Scanning from the end finds the last A entry with an href, and the return keeps link
		// rules from being added more than once.
		for (var i = pairs.length - 1; i >= 0; i--) {
			if (pairs[i].getKey() == HTML.Tag.A
					&& ((AttributeSet) pairs[i].getValue())
							.isDefined(HTML.Attribute.HREF)) {
				addLinkTagRules((AttributeSet) pairs[i].getValue(), editor,
						rules, element);
				return;
			}
		}

	}

	/**
	 * Copies only the CSS.Attribute keys of a tag entry's attribute set; HTML attributes are
	 * ignored, and a set left empty is not added.
	 */
	private static void addTagAttributes(
			final List<AttributeSet> rulesToAddTo, final SimpleAttributeEntry pair) {
		final Object key = pair.getKey();
		if (key instanceof HTML.Tag) {
			final Object value = pair.getValue();
			if (value instanceof AttributeSet) {
				final HtmlAttributeSet htmlAs = new HtmlAttributeSet();
				final Enumeration<?> attributeNames = ((AttributeSet) value)
						.getAttributeNames();
				while (attributeNames.hasMoreElements()) {
					final var attNameObj = attributeNames.nextElement();
					if (attNameObj instanceof CSS.Attribute) {
						final CSS.Attribute att = (CSS.Attribute) attNameObj;
						htmlAs.addAttribute(att,
								((AttributeSet) value).getAttribute(att));
					}
				}
				if (htmlAs.getAttributeCount() > 0) {
                                    rulesToAddTo.add(htmlAs);
                                }
			}
		}
	}

	/**
	 * Box fragments go in before the set they were taken from.
	 */
	private static void addIfNonEmpty(final AttributeSet as,
			final List<AttributeSet> rules, final EditorStyleSheet editor) {
		if (as.getAttributeCount() != 0) {
			addBoxRules(rules, as, editor);
			rules.add(as);
		}
	}

	private static void addLinkTagRules(final AttributeSet as,
			final EditorStyleSheet editor, final List<AttributeSet> rules, final Element element) {
		// The style is used only if its own name equals the requested selector, so a different
		// rule returned by getRule is skipped.
		final Style linkStyle = editor.getRule(linkStyleName(as));
		final Object linkStyleNameAttribute;
		if (linkStyle != null
				&& (linkStyleNameAttribute = linkStyle.getAttribute(StyleConstants.NameAttribute)) != null
				&& (linkStyleName(as).equals(linkStyleNameAttribute.toString()))) {
			rules.add(linkStyle);
		}
		// After the optional link style come the style-sheet rule for A and then the fixed blue,
		// underlined defaults.
		addRule(HTML.Tag.A, element, rules, editor);
		rules.add(makeLinkAttributes(editor));
	}

	private static MutableAttributeSet makeLinkAttributes(final EditorStyleSheet editor) {
		final var attributes = new HtmlAttributeSet();
		editor.addCSSAttribute(attributes, CSS.Attribute.COLOR, "blue");
		editor.addCSSAttribute(attributes, CSS.Attribute.TEXT_DECORATION,
				"underline");
		return attributes;
	}

  /**
   * Builds the selector for a link: class "nav" gives "a.nav:link", and no class gives "a:link".
   */
  private static String linkStyleName(final AttributeSet as) {
    var sb = new StringBuilder();
    sb.append('a');
    if (as.isDefined(HTML.Attribute.CLASS))
            sb.append('.').append((String) as
                            .getAttribute(HTML.Attribute.CLASS));
    sb.append(':').append("link");
    return sb.toString();
  }

	private static MutableAttributeSet attributesBefore(
			final SimpleAttributeEntry[] pairs, final int last) {
		final MutableAttributeSet as = new HtmlAttributeSet();
		for (var i = 0; i < last; i++) {
			as.addAttribute(pairs[i].getKey(), pairs[i].getValue());
		}
		return as;
	}

	private static MutableAttributeSet attributesFrom(final SimpleAttributeEntry[] pairs,
			final int first) {
		final MutableAttributeSet as = new HtmlAttributeSet();
		for (var i = first; i < pairs.length; i++) {
			as.addAttribute(pairs[i].getKey(), pairs[i].getValue());
		}
		return as;
	}

	/**
	 * Folds text-decoration entries found before the last tag into the working set: "underline"
	 * with an earlier "line-through" becomes "underline, line-through", and with none already set
	 * the earlier value is taken as it is.
	 */
	private static void mergeTextDecoration(final SimpleAttributeEntry[] pairs,
			final int last, final MutableAttributeSet as) {		
		for (var i = 0; i < last; i++) {
			final var key = pairs[i].getKey();
			if (key == CSS.Attribute.TEXT_DECORATION) {
				as.addAttribute(
						key,
						key == CSS.Attribute.TEXT_DECORATION
								&& as.isDefined(key) ? as.getAttribute(key) + ", " + pairs[i].getValue()
								: pairs[i].getValue());
			}
		}
	}

	/**
	 * Returns the index of the last entry keyed by an HTML.Tag, or 0 when no entry is.
	 */
	private static int lastTagIndex(final SimpleAttributeEntry[] pairs) {
		var tagPosition = 0;
		for (var i = 0; i < pairs.length; i++) {
                    if (pairs[i].getKey() instanceof HTML.Tag) {
                            tagPosition = i;
                    }
		}
		return tagPosition;
	}

	private static MutableAttributeSet translate(final Element element,
			final MutableAttributeSet as, final EditorStyleSheet editor) {
		return (MutableAttributeSet) editor.translateHTMLToCSS(
				new ElementAttributeView(element, as));
	}

	// Drops border widths that neither the cell nor its shorthand define when the table has a border attribute
	private static Optional<AttributeSet> removeUnusedBorders(final MutableAttributeSet as, final Element element) {
          // Only table elements are affected, and only when the enclosing table has a border
          // attribute.
          if (ElementUtils.isTable(element)) {
                  final AttributeSet tableAttributes = ElementUtils.getTable(element)
                                  .getAttributes();
                  if (tableAttributes.getAttribute(HTML.Attribute.BORDER) == null) {
                          return Optional.empty();
                  }
                  final CSS.Attribute[][] borders = {
                                  { CSS.Attribute.BORDER_RIGHT_WIDTH, CSS.Attribute.BORDER_RIGHT },
                                  { CSS.Attribute.BORDER_LEFT_WIDTH, CSS.Attribute.BORDER_LEFT },
                                  { CSS.Attribute.BORDER_TOP_WIDTH, CSS.Attribute.BORDER_TOP },
                                  { CSS.Attribute.BORDER_BOTTOM_WIDTH, CSS.Attribute.BORDER_BOTTOM } 
                  };
                  final AttributeSet cellAttributes = element.getAttributes();
                  // Each pair holds a width longhand and its border shorthand; the width is
                  // removed from the translated set when the cell's own attributes define neither.
                  for (final CSS.Attribute[] is : borders) {
                          if (!cellAttributes.isDefined(is[0])
                                          && !cellAttributes.isDefined(is[1])) {
                                  as.removeAttribute(is[0]);
                          }
                  }
                  return Optional.empty();
          }
          return Optional.empty();
	}

	/**
	 * First swaps the padding shorthand (its old translated value is discarded), then collects the
	 * old translated value of each longhand into the returned set while the element's own values,
	 * if any, replace them.
	 */
	private static AttributeSet extractPadding(final MutableAttributeSet as,
			final AttributeSet fromSet, final CSS.Attribute fromKey,
			final CSS.Attribute[] keys) {
		moveAttribute(fromSet, as, fromKey);
		final MutableAttributeSet prependAs = new HtmlAttributeSet();
		for (CSS.Attribute key : keys) {
                    final var ret = moveAttribute(fromSet, as, key);
                    if (ret != null) {
                        prependAs.addAttribute(key, ret);
                    }
		}

		return prependAs;
	}

	/**
	 * Adds the prepend set only for table elements; for other elements it is discarded.
	 */
	private static void addIfBlock(final Element element,
			final List<AttributeSet> rules, final AttributeSet attrsToAdd) {
		if (attrsToAdd != null && ElementUtils.isTable(element)) {
			rules.add(attrsToAdd);
		}
	}

	private static void addRule(final HTML.Tag tag, final Element element,
			final List<AttributeSet> rules, final EditorStyleSheet editor) {
		final Style rule = editor.getRule(tag, element);
		if (rule != null) {
			addBoxRules(rules, rule, editor);
			rules.add(rule);
		}
	}

	private static final CSS.Attribute[] marginAttributes = new CSS.Attribute[] {
			CSS.Attribute.MARGIN_LEFT, CSS.Attribute.MARGIN_RIGHT,
			CSS.Attribute.MARGIN_BOTTOM, CSS.Attribute.MARGIN_TOP,
			CSS.Attribute.MARGIN };

	private static final CSS.Attribute[] paddingAttributes = new CSS.Attribute[] {
			CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT,
			CSS.Attribute.PADDING_BOTTOM, CSS.Attribute.PADDING_TOP,
			CSS.Attribute.PADDING };

	private static final CSS.Attribute[] shorthandAttributes = {
			CSS.Attribute.FONT, CSS.Attribute.BACKGROUND,
			CSS.Attribute.BORDER_WIDTH, CSS.Attribute.LIST_STYLE, };

	/**
	 * Margin and padding go through the shorthand check, while font, background, border-width and
	 * list-style are each added as separate fragments whenever present.
	 */
	private static void addBoxRules(final List<AttributeSet> rulesToAddTo,
			final AttributeSet attributes, final EditorStyleSheet editor) {
          addShorthandRules(marginAttributes, attributes, rulesToAddTo, editor);
          addShorthandRules(paddingAttributes, attributes, rulesToAddTo, editor);
          addAllRules(shorthandAttributes, attributes, rulesToAddTo, editor);
	}

	/**
	 * Some properties could have a rule of longhand like: 5 sometimes it is a
	 * single value for all elements in the shorthand and sometimes it is
	 * longhand like: 4 1 2
	 */
	private static void addShorthandRules(final CSS.Attribute[] whichProperties,
			final AttributeSet original, final List<AttributeSet> rulesToAddTo,
			final EditorStyleSheet editor) {
          final CSS.Attribute shorthandAttribute = whichProperties[whichProperties.length - 1];
          final var borderWidth = original.getAttribute(shorthandAttribute);
          if (borderWidth == null || (borderWidth.toString().trim().contains(" ")) == false) {
                  addAllRules(whichProperties, original, rulesToAddTo, editor);
          } else {
                  addAttributeRule(original, shorthandAttribute, rulesToAddTo, editor);
                  for (int i = 0; i < whichProperties.length - 1; i++) {
                          addAttributeRule(original, whichProperties[i], rulesToAddTo, editor);
                  }
          }
	}

	private static void addAllRules(final CSS.Attribute[] whichProperties,
			final AttributeSet original, final List<AttributeSet> rulesToAddTo,
			final EditorStyleSheet editor) {
		for (final CSS.Attribute attribute2 : whichProperties) {
                    addAttributeRule(original, attribute2, rulesToAddTo, editor);
		}
	}

	/**
	 * An AttributeSet value is added as it is; any other value is rebuilt as a one-property set
	 * through the editor from its string form.
	 */
	private static void addAttributeRule(final AttributeSet original,
			final CSS.Attribute which, final List<AttributeSet> rulesToAddTo,
			final EditorStyleSheet editor) {
		final var object = original.getAttribute(which);
		if (object != null) {
			AttributeSet fragment;
			if (object instanceof AttributeSet) {
				fragment = (AttributeSet) object;
			} else {
				final HtmlAttributeSet htmlAs = new HtmlAttributeSet();
				editor.addCSSAttribute(htmlAs, which, object.toString());
				fragment = htmlAs;
			}
			rulesToAddTo.add(fragment);
		}
	}
}
