/*
 * Builds an img element whose src is the URL form of a file URI. When no URL can be made, it
 * returns a failed Parser whose message names the URI.
 */
package app.editor;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collections;

public final class ImageTagFactory {

    public static Parser<String> createImageTag(final URI file) {
        Parser<String> result;

        try {
            final String imageHtml = HtmlElements.build("img", Collections.singletonList(HtmlAttribute.of("src", file.toURL().toExternalForm())), Collections.emptyList(), "");

            result = Parser.of(imageHtml);
        } catch (MalformedURLException ex) {
            result = Parser.fail("Could not create image tag from file: " + file);
        }

        return result;
    }
}
