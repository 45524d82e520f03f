/*
 * Parses a string into a URI and returns a Parser holding either the URI or the
 * URISyntaxException.
 */
package app.editor;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriUtils
{

    public static Parser<URI> toUri(String string)
    {
        try {
            return Parser.of(new URI(string));
        } catch (URISyntaxException e) {
            return Parser.error(e);
        }
    }

}
