/*
 * Maps two enum constants to the MIME type strings that getValue returns.
 */
package app.editor;

/**
 * The MIME types used by this library.
 */
public enum ContentType implements StringValued
{
    application_octet_stream ("application/octet-stream"),
    text_plain ("text/plain");

    private final String mimeType;
    ContentType (final String mimeType)
    {
        this.mimeType = mimeType;
    }

    @Override
    public final String getValue()
    {
        return mimeType;
    }
}
