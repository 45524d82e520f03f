/*
 * Streams a file's contents into a given output stream as a request body writer.
 */
package app.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileBodyWriter extends ThrowingConsumer<OutputStream, IOException> {

    private File file;

    FileBodyWriter(File file) {
        this.file = file;
    }

    @Override
    public final void consume(OutputStream outs) throws IOException {
        // The file is opened on each call and closed even if copying fails; the output stream is
        // left open.
        final InputStream inn = new FileInputStream(file);
        try {
            StreamUtils.copyStream(inn, outs);
        } finally {
            inn.close();
        }
    }

}
