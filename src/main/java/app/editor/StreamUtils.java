/*
 * Stream-copying helpers. Every copy runs through one read/write loop, and copyToFile and
 * readBytes close the input stream they are given. The temp-file variants create a file that is
 * deleted when the JVM exits and fill it; they either throw IOException or report failure as a
 * Parser result through TempFiles and writeToFile.
 */
package app.editor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class StreamUtils
{

    /**
     * Both a creation failure and a write failure end as a failed Parser with a message. The
     * stream is read, and closed, only if the temp file was created.
     */
    public static Parser<File> spoolToTempFile(final InputStream stream)
    {
        return TempFiles.createTempFile("tmp", "tmp").flatMapParser(new Function<File, Parser<File>>() {

            public final Parser<File> apply(File _arg)
            {
                File tmpFile = (File)_arg;
                return StreamUtils.writeToFile(stream, tmpFile);
            }

        });
    }

    /**
     * Throwing counterpart of spoolToTempFile. If the copy fails, the partly written file stays on
     * disk until the JVM exits.
     */
    public static File writeToTempFile(InputStream input)
        throws IOException
    {
        File tmpFile = File.createTempFile("tmp", "tmp");
        tmpFile.deleteOnExit();
        return copyToFile(input, tmpFile);
    }

    public static Parser<File> writeToFile(InputStream stream, File file)
    {
        try {
            return Parser.of(copyToFile(stream, file));
        } catch (IOException e) {
            return Parser.fail(Throwables.describe(e));
        }
    }

    /**
     * Each close runs even if an earlier step throws, in reverse order of opening. Closing the
     * buffered input also closes the caller's stream. The file is returned so calls can be
     * chained.
     */
    public static File copyToFile(InputStream stream, File file)
        throws IOException
    {
        BufferedInputStream buffStream = new BufferedInputStream(stream);
        try {
            FileOutputStream fileStream = new FileOutputStream(file);
            try {
                BufferedOutputStream bufferedFileStream = new BufferedOutputStream(fileStream);
                try {
                    copyStream(buffStream, bufferedFileStream);
                } finally {
                    bufferedFileStream.close();
                }
            } finally {
                fileStream.close();
            }
        } finally {
            buffStream.close();
        }
        return file;
    }

    /**
     * Reads until end of stream (-1), writing each chunk as it arrives, then flushes once.
     */
    private static void copyStream(InputStream stream, OutputStream output, int size)
        throws IOException
    {
        byte bytes[] = new byte[size];
        int count;
        for(; (count = stream.read(bytes)) != -1; output.write(bytes, 0, count)){}
        output.flush();
    }

    public static void copyStream(InputStream stream, OutputStream outStream)
        throws IOException
    {
        copyStream(stream, outStream, 1024);
    }

    /**
     * Holds the whole stream in memory before decoding it with the charset's name; the stream is
     * closed by readBytes.
     */
    public static String readString(InputStream stream, Charset charset)
        throws IOException
    {
        byte bytes[] = readBytes(stream);
        return new String(bytes, charset.name());
    }

    /**
     * Collects the whole stream into memory in 10000-byte chunks and closes the given stream even
     * if reading fails.
     */
    public static byte[] readBytes(InputStream stream)
        throws IOException
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        BufferedInputStream bufStream = new BufferedInputStream(stream);
        try {
            copyStream(bufStream, outStream, 10000);
            return outStream.toByteArray();
        } finally {
            bufStream.close();
        }
    }

}
