/*
 * File filter accepting the extensions html, htm, php, asp and jsp in any letter case, and
 * rejecting a null extension.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

public final class HtmlFileFilter extends ExtensionFileFilter {

    private static final List<String> HTML_EXTENSIONS = Arrays
        .asList(new String[]{"html", "htm", "php", "asp", "jsp"});

    public HtmlFileFilter() {
        super(Messages.get(332));
    }

    @Override
    protected final boolean acceptsExtension(String extension) {
        if (extension != null) {
            // Lowercasing lets "HTM" match "htm".
            if (HTML_EXTENSIONS.contains(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
