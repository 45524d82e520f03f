package app.editor;

import java.util.Base64;

/** Encodes binary data as base64 text bytes, for data sent inside text events. */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    /**
     * Standard base64 in ASCII bytes, unwrapped.
     */
    public static byte[] encode(final byte[] data) {
        // Output is 4 bytes per 3 input bytes, padded: 5 bytes of input give 8. Empty input gives
        // an empty array.
        return Base64.getEncoder().encode(data);
    }
}
