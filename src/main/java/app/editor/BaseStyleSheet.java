package app.editor;

import javax.swing.text.html.StyleSheet;

/** The style sheet the editor's sheets build on: a Swing StyleSheet that tells its default font size. */
public class BaseStyleSheet extends StyleSheet {

    /**
     * The point size of the sheet's base font, which text without a font size of its own gets
     * (14 unless setBaseFontSize changed it).
     */
    public double getDefaultFontSize() {
        // "+0" is a relative font size of zero steps, so this is the base size itself.
        return getPointSize("+0");
    }
}
