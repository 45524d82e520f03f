package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.AttributeFilter;
import app.editor.CssAttributes;
import app.editor.EditorEventSource;
import app.editor.FilterMode;
import app.editor.Function;
import app.editor.HtmlAttribute;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.Style;

/**
 * Holds only static helpers. The private constructor keeps it from being instantiated.
 */
public class StyleNameLister {

	private StyleNameLister() {
	}

	/**
	 * Sends the whole filtered list to the event source's listeners as one event.
	 */
	public static void broadcastStyleNames(EditDocument document, EditorEventSource eventSource, FilterMode filterMode) {
		final List<String> stylesNames = collectStyleNames(document, filterMode);
		eventSource.broadcastEvent(new TextEvent(StyleNameLister.class, 8, stylesNames, 1));
	}

	/**
	 * Extracts the styles available in a document from its style sheet:
	 * <ol>
	 * <li>Styles hidden by the visibility attribute are skipped.</li>
	 * <li>A ":link" suffix is removed, so link styles are listed only once.</li>
	 * <li>"body" and "default" are skipped.</li>
	 * <li>Styles with a colon or a space are skipped.</li>
	 * </ol>
	 *
	 * @param document   document containing style sheet from which the styles will be taken
	 * @param filterMode mode used to evaluate the visibility attribute
	 * @return a list of styles available to the document.
	 */
	public static List<String> collectStyleNames(EditDocument document, FilterMode filterMode) {
		final Enumeration styleNamesEnum = document.getStyleSheet().getStyleNames();
		final List<String> youCanTouchItem = new ArrayList<String>();
		while (styleNamesEnum.hasMoreElements()) {
			String styleName = (String) styleNamesEnum.nextElement();
			final Style style = document.getStyle(styleName);

			final Boolean visibleInHBrowser = filterMode.select(true, false);
			final Boolean showInDropdown = AttributeFilter.of(style, CssAttributes.lorvoriaVisible).filter(filterMode).evaluate(linkStyleFilter, visibleInHBrowser);
			// The Boolean is unboxed here, so evaluate must not return null.
			if(showInDropdown) {
				// The suffix is stripped before the colon check. "a:link" becomes "a" and is kept,
				// while "a:hover" still has a colon and is skipped.
				if (styleName.endsWith(":link")) {
					// strip the :link suffix
					styleName = styleName.substring(0, styleName.length() - ":link".length());
				}
				if ("body".equalsIgnoreCase(styleName) || "default".equalsIgnoreCase(styleName)) {
					continue;
				}
				// Trimming first means leading or trailing blanks don't exclude a name; only an
				// inner space does.
				if (styleName.trim().indexOf(' ') >= 0) {
					continue;
				}
				if (styleName.indexOf(':') >= 0) {
					continue;
				}
				// The first occurrence wins and the order is kept, so "a" and "a:link" give one
				// entry.
				if (!youCanTouchItem.contains(styleName)) {
					youCanTouchItem.add(styleName);
				}
			}
		}
		return youCanTouchItem;
	}

	/**
	 * Under the mode that selects the first argument, a style is shown unless its value is "false"
	 * (case-insensitive), so a missing value shows it. Under the other mode, only an explicit
	 * "true" shows it.
	 */
	private static final Function<HtmlAttribute<String, FilterMode>, Boolean> linkStyleFilter = new Function<HtmlAttribute<String, FilterMode>, Boolean>() {
		@Override
		public final Boolean apply(HtmlAttribute<String, FilterMode> filterModeHtmlAttribute) {
			final FilterMode filterMode = filterModeHtmlAttribute.second;
			final String showInDropdown = filterModeHtmlAttribute.first;
			return filterMode.select(!"false".equalsIgnoreCase(showInDropdown), "true".equalsIgnoreCase(showInDropdown));
		}
	};
}
