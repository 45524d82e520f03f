package app.editor;

/** How pasted Office HTML is cleaned: stripped, with its styles merged, or as plain text. */
public enum CleanMode {
    /**
     * Reordering changes ordinal() and values() for every caller.
     */
    CLEAN,
    MERGE_EMBEDDED_STYLES,
    MERGE_INLINE_STYLES,
    PLAIN_TEXT
}
