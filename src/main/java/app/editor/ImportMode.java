package app.editor;

/**
 * ImportMode represents the different import modes
 */
public enum ImportMode {

    /**
     * NONE means that there is no import mode selected.
     */
    NONE,

    /**
     * Convert to plain text.
     */
    PLAIN_TEXT,

    /**
     * Keep all formatting and styles.
     * The module to process HTML inline formatting tags and styles.
     */
    HTML_STYLED_INLINE,

    /**
     * Keep all formatting and styles.
     * The module to process HTML embedded formatting tags and styles.
     */
    HTML_STYLED_EMBEDDED,

    /**
     * Clean up formatting and styles.
     * The module to process HTML clean up formatting tags and styles.
     */
    HTML_CLEAN,

    /**
     * User will be prompted to choose one of the import options
     * when pasting content
     */
    USER_PROMPT

}
