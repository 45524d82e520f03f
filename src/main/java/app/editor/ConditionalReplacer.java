package app.editor;

import java.util.regex.Pattern;

/**
 * Replaces URLs in openening tags matching a text marker found using a
 * {@linkplain Pattern regular expression pattern}.
 */
final class ConditionalReplacer implements BiFunction<String, String, String>
{
    /**
     * Marker string used to detect match before attempting to apply the
     * regex pattern.
     */
    private String marker;

    /**
     * The regular expression. Group 1 must capture the URL of the matched tag.
     */
    private Pattern pattern;

    /**
     * @param marker marker looked for in the lower-cased content
     * @param pattern pattern applied when the marker is found
     */
    ConditionalReplacer(String marker, Pattern pattern)
    {
        this.marker = marker;
        this.pattern = pattern;
    }

    /**
     * Applies the relative URL resolution if the {@linkplain #marker} is found.
     */
    @Override
    public final String apply(String url, String html)
    {
        // A null base URL leaves the content unchanged; the marker is searched in lower case, so
        // the marker itself must be lower case.
        return url != null && html.toLowerCase().contains(marker)
        ? WordPasteCleaner.attributeRewriter.apply(url, html, pattern) : html;
    }

}
