package app.editor;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The parts of the HTML filter that depend on the document: its base href. */
public final class HtmlFilters {

    /** The attributes that hold a URL. */
    private static final Set<String> URL_ATTRIBUTES = new HashSet<String>(Arrays.asList("href", "src", "background",
            "action", "data", "longdesc", "usemap", "cite", "codebase", "poster"));

    private HtmlFilters() {
    }

    /**
     * URLs under the folder of the base href become relative to it, as the document's own links
     * are; nothing changes when there is no base href.
     */
    public static void attach(final HtmlFilter filter, final String baseHref) {
        if (baseHref == null || baseHref.trim().isEmpty()) {
            return;
        }
        filter.addAttributeFilter(new BiFunction<String, String, String>() {
            @Override
            public String apply(final String name, final String value) {
                // Only URL attributes change, and the base href is trimmed the same way as in the
                // blank test.
                return URL_ATTRIBUTES.contains(name) ? relativize(baseHref.trim(), value) : value;
            }
        });
    }

    static String relativize(final String baseHref, final String url) {
        try {
            final URI folder = new URI(baseHref).resolve(".");
            final URI relative = folder.relativize(new URI(url.trim()));
            // An empty result means the URL is the folder itself; the original is kept rather than
            // an empty link.
            return relative.isAbsolute() || relative.toString().isEmpty() ? url : relative.toString();
        } catch (Exception e) {
            // Not a URI (a custom tag or a script): left as it is.
            return url;
        }
    }
}
