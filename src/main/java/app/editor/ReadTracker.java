package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.nio.charset.StandardCharsets;

/** Logs at debug level the bytes that tracked input streams deliver, one byte per character. */
public final class ReadTracker {
    private static final Log log = LogFactory.getLog(ReadTracker.class);

    private ReadTracker() {
    }

    public static void track(final byte[] buffer, final int offset, final int length) {
        // ISO-8859-1 maps every byte to one character, so any bytes can be shown without a
        // decoding error.
        log.debug("Read: " + new String(buffer, offset, length, StandardCharsets.ISO_8859_1));
    }

    public static void track(final int value) {
        log.debug("Read: " + (char) value);
    }

    public static void track(final byte[] buffer) {
        track(buffer, 0, buffer.length);
    }
}
