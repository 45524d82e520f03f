package app.editor;

/** Gives the style rules of a document as they are written into its HTML. */
public interface StyleSheetProvider {
    /**
     * The rules as CSS text, as written into the document's HTML.
     */
    String getStyles();
}
