package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** Wraps connection output streams so that what is written is also logged at debug level. */
public final class DebugOutputStreams {
    private static final Log log = LogFactory.getLog(DebugOutputStreams.class);

    private DebugOutputStreams() {
    }

    /**
     * Decorates a connection opener so every stream it returns logs its writes, one byte per
     * character, before passing them on.
     */
    public static ThrowingFunction<URLConnection, OutputStream, IOException> wrapOutput(
            final ThrowingFunction<URLConnection, OutputStream, IOException> opener) {
        return new ThrowingFunction<URLConnection, OutputStream, IOException>() {
            @Override
            public OutputStream apply(final URLConnection connection) throws IOException {
                // Each call to the opener gets its own wrapper. Flush and close pass on to the
                // opened stream.
                return new FilterOutputStream(opener.apply(connection)) {
                    @Override
                    public void write(final int b) throws IOException {
                        log.debug("Wrote: " + (char) (b & 0xFF));
                        out.write(b);
                    }

                    @Override
                    public void write(final byte[] b, final int off, final int len) throws IOException {
                        // This is overridden because FilterOutputStream would otherwise send an
                        // array through write(int) one byte at a time, logging a line per byte.
                        // ISO-8859-1 turns each byte into one character, so multi-byte text logs
                        // as several characters.
                        log.debug("Wrote: " + new String(b, off, len, StandardCharsets.ISO_8859_1));
                        out.write(b, off, len);
                    }
                };
            }
        };
    }
}
