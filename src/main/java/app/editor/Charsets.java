/*
 * Holds the standard US-ASCII charset as a constant; the class has no instances.
 */
package app.editor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Standard charsets. */
public final class Charsets {

    public static final Charset US_ASCII = StandardCharsets.US_ASCII;

    private Charsets() {
    }
}
