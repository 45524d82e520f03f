package app.editor;

import java.util.Base64;

/** Decodes base64 text. */
public final class Base64Codec {

    private Base64Codec() {
    }

    /**
     * Standard base64 without whitespace; malformed input throws IllegalArgumentException.
     */
    public static byte[] decode(final String text) {
        // This is the basic decoder, not the MIME one, so line-wrapped input also throws.
        return Base64.getDecoder().decode(text);
    }
}
