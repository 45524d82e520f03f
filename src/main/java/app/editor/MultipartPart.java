/*
 * Holds the name, content type, optional filename, optional charset and body writer of one
 * multipart section, as read by MultipartEncoder.
 */
package app.editor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A value representing one part of a multipart HTTP request or reply
 */
public final class MultipartPart
{
    private final String name;
    private final ContentType contentType;
    /**
     * MultipartEncoder writes a filename parameter for each value in this Optional, so a part has
     * no filename parameter or one.
     */
    private final Optional<String> fileNames;
    private final Optional<Charset> charsets;
    /**
     * Writes the part's content to the stream it is given; MultipartEncoder calls it once while
     * encoding the part.
     */
    private final ThrowingConsumer<OutputStream, IOException> body;

    private MultipartPart(String name, ContentType contentType, Optional<String> fileNames, Optional<Charset> charsets, ThrowingConsumer<OutputStream, IOException> body)
    {
        this.name = name;
        this.contentType = contentType;
        this.fileNames = fileNames;
        this.charsets = charsets;
        this.body = body;
    }

    /**
     * Stores the values as given, with no null checks.
     */
    public static MultipartPart create(String name, ContentType contentType, Optional<String> fileNames, Optional<Charset> charsets, ThrowingConsumer<OutputStream, IOException> body)
    {
        return new MultipartPart(name, contentType, fileNames, charsets, body);
    }

    public final ThrowingConsumer<OutputStream, IOException> getBody()
    {
        return body;
    }

    public final String getName()
    {
        return name;
    }

    public final ContentType getContentType()
    {
        return contentType;
    }

    public final Optional<String> getFileNames()
    {
        return fileNames;
    }

    public final Optional<Charset> getCharsets()
    {
        return charsets;
    }
}
