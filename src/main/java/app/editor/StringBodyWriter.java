/*
 * Writes a fixed string to an output stream as the bytes of a given charset, for use as a body
 * writer.
 */
package app.editor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

final class StringBodyWriter extends ThrowingConsumer<OutputStream, IOException> {

    private String text;
    private Charset charset;

    StringBodyWriter(String text, Charset charset) {
        this.text = text;
        this.charset = charset;
    }

    @Override
    public final void consume(OutputStream outs) throws IOException {
        // Encodes the whole text at once and leaves the stream open for the caller.
        outs.write(this.text.getBytes(this.charset));
    }

}
