/*
 * Writes form-data parts to an output stream as a multipart body with a fixed boundary.
 * writeMultipart writes the opening delimiter, then each part through writePart, which writes the
 * Content-Disposition and Content-Type lines, a blank line, the part's body and the next boundary;
 * after the last part a trailing "--" closes the body. The stream is flushed and closed when done,
 * and an I/O failure becomes a StreamException.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public class MultipartEncoder
{
    private static final Log log = LogFactory.getLog(MultipartEncoder.class);
    private static final byte[] BOUNDARY = Bytes.toBytes("----------------314159265358979323846");
    private static final byte[] CRLF = Bytes.toBytes("\r\n");
    private static final byte[] QUOTE = Bytes.toBytes("\"");
    private static final byte[] DASH_DASH = Bytes.toBytes("--");
    private static final byte[] CONTENT_DISPOSITION = Bytes.toBytes("Content-Disposition: form-data; name=");
    private static final byte[] CONTENT_TYPE = Bytes.toBytes("Content-Type: ");
    private static final byte[] CHARSET_PREFIX = Bytes.toBytes("; charset=");
    private static final byte[] FILENAME_PREFIX = Bytes.toBytes("; filename=");

    private MultipartEncoder()
    {
    }

    public static void writeMultipart(OutputStream os, List<MultipartPart> parts)
            throws StreamException
    {
        // An empty list is rejected before anything is written.
        if (parts.size() <= 0)
        {
            throw new IllegalArgumentException();
        }
        try
        {
            try
            {
                os.write(DASH_DASH);
                os.write(BOUNDARY);
                os.write(CRLF);
                Iterator<MultipartPart> partIt = parts.iterator();
                while (partIt.hasNext())
                {
                    writePart(os, partIt.next());
                    // Example with two parts and boundary B: "--B", CRLF, part one ending in
                    // "--B", CRLF, part two ending in "--B", then "--" and CRLF, so the body ends
                    // with the closing delimiter "--B--".
                    os.write(partIt.hasNext() ? CRLF : DASH_DASH);
                }
                os.write(CRLF);
            }
            finally
            {
                // Flush and close run even after a write error, and close runs even if flush
                // fails, so the caller's stream is closed on every path.
                try
                {
                    os.flush();
                }
                finally
                {
                    os.close();
                }
            }
        }
        catch (IOException e)
        {
            log.error("Error posting http data", e);
            // The IOException is logged here and is not attached to the StreamException.
            throw new StreamException();
        }
    }

    private static void writePart(OutputStream os, MultipartPart part)
            throws IOException
    {
        os.write(CONTENT_DISPOSITION);
        writeQuoted(os, part.getName());
        // A present filename or charset adds its parameter and an empty Optional adds none, giving
        // for example name="file"; filename="a.txt".
        for (String filename : part.getFileNames())
        {
            os.write(FILENAME_PREFIX);
            writeQuoted(os, filename);
        }
        os.write(CRLF);
        os.write(CONTENT_TYPE);
        os.write(Bytes.toBytes((part.getContentType().getValue())));
        for (Charset charset : part.getCharsets())
        {
            os.write(CHARSET_PREFIX);
            os.write(Bytes.toBytes(charset.name()));
        }
        os.write(CRLF);
        os.write(CRLF);
        part.getBody().consume(os);
        os.write(CRLF);
        os.write(DASH_DASH);
        os.write(BOUNDARY);
    }

    private static void writeQuoted(OutputStream os, String string)
            throws IOException
    {
        os.write(QUOTE);
        os.write(Bytes.toBytes(string));
        os.write(QUOTE);
    }
}
