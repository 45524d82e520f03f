package app.editor;

import java.nio.charset.StandardCharsets;

/** Converts text to the bytes written into request bodies. */
public final class Bytes {

    private Bytes() {
    }

    /**
     * The UTF-8 bytes of the text; ASCII text gives one byte per character.
     */
    public static byte[] toBytes(final String text) {
        // Characters outside ASCII take two to four bytes, so the byte count can exceed the text
        // length. For example, "é" gives 2 bytes.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
