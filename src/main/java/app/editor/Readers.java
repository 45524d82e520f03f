package app.editor;

import java.io.IOException;
import java.io.Reader;

/** Reads character streams to the end. */
public final class Readers {

    private Readers() {
    }

    /**
     * All the remaining text; the reader is closed afterwards.
     */
    public static String read(final Reader reader) throws IOException {
        try {
            final StringBuilder text = new StringBuilder();
            // Reads at most 4096 characters at a time.
            final char[] buffer = new char[4096];
            int count;
            // -1 marks the end of the stream, and each earlier read gives at least one character.
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } finally {
            // Closed even when a read fails, so the reader cannot be used again.
            reader.close();
        }
    }
}
