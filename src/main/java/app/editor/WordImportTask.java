/*
 * Cleans Word or Excel HTML as a deferred task. It maps the import mode to a clean mode, then
 * passes the HTML through a list filter for Word content or a table filter for Excel content. The
 * filter's log lines are written at debug level. The filtered HTML then goes to the
 * WordPasteCleaner with the style sheet captured at construction.
 */
package app.editor;

import javax.swing.text.html.StyleSheet;

final class WordImportTask extends Supplier<String> {

    private ClipboardContentConverter converter;
    private ImportMode importMode;
    private String html;
    private boolean keepStyles;
    private WordPasteCleaner cleaner;
    private StyleSheet styleSheet;

    WordImportTask(final ClipboardContentConverter converter, final ImportMode importMode, final String html, final boolean keepStyles, final WordPasteCleaner cleaner, final StyleSheet styleSheet) {
        this.converter = converter;
        this.importMode = importMode;
        this.html = html;
        this.keepStyles = keepStyles;
        this.cleaner = cleaner;
        this.styleSheet = styleSheet;
    }

    @Override
    public String get() {
        // Within convertWith, this task runs only for modes other than NONE and PLAIN_TEXT.
        final CleanMode cleanMode = (importMode == ImportMode.HTML_CLEAN ? Optional.of(CleanMode.CLEAN)
                : importMode == ImportMode.HTML_STYLED_EMBEDDED ? Optional.of(CleanMode.MERGE_EMBEDDED_STYLES)
                : importMode == ImportMode.HTML_STYLED_INLINE ? Optional.of(CleanMode.MERGE_INLINE_STYLES)
                : importMode == ImportMode.PLAIN_TEXT ? Optional.of(CleanMode.PLAIN_TEXT)
                : Optional.<CleanMode>empty()).orDie();

        final CleanerBuffer cleaner = converter.cleanerBuffer;

        // Content without the Excel namespace is treated as Word content.
        final boolean wordContent = !html.contains("urn:schemas-microsoft-com:office:excel");
        // Formatting is dropped only for HTML_CLEAN; for example, HTML_STYLED_INLINE maps to
        // MERGE_INLINE_STYLES, so keepFormatting is true.
        final boolean keepFormatting = cleanMode != CleanMode.CLEAN;
        final Validated<String> filtered = (wordContent
                ? new ListImportFilter(html, keepFormatting, keepStyles)
                : new WordTableFilter(html, keepFormatting, keepStyles)).filter();
        for (final String logLine : filtered.log()) {
            ClipboardContentConverter.log.debug(logLine);
        }

        // The cleaner receives the import mode itself, not the derived clean mode.
        return this.cleaner.clean(importMode, styleSheet, filtered.value());
    }
}
