package app.editor;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.StyleSheet;

public final class StyleSheetLoader {
    private final StyleSheet styleSheet;

    private String currentStyle;

    private final Map<String, URL> styleSheetUrls = new HashMap<String, URL>(0);

    /**
     * @param styleSheet The stylesheet to load styles into.
     */
    public StyleSheetLoader(final StyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    /**
     * Imports the style sheet at the given URL into the document.
     *
     * @param url the style sheet URL; ignored if null
     */
    public final void importSheet(final URL url) {
        if (url == null) {
            return;
        }
        styleSheet.importStyleSheet(url);
    }

    /**
     * Select the style sheet with the given title.
     *
     * @param title The title of the style sheet to load.
     */
    public final void selectSheet(final String title) {
        // The title is remembered so a sheet registered later with it is imported on registration.
        this.currentStyle = title;
        if (styleSheetUrls.containsKey(currentStyle)) {
            importSheet(styleSheetUrls.get(currentStyle));
        }
    }

    /**
     * @param title The title of the style sheet.
     * @param url   The url.
     */
    public final void registerSheet(final String title, final URL url) {
        styleSheetUrls.put(title, url);
        // Also imports when the title was selected before this sheet was registered.
        if (title.equals(currentStyle)) {
            importSheet(url);
        }
    }
}
