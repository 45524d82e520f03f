package app.editor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets the editor uses for documents, form posts and URL encoding. */
public final class CharsetConstants {

    /**
     * All five constants are this one UTF-8 instance; DEFAULT_CHARSET follows DEFAULT, while
     * CHARSET and URL_CHARSET follow UTF8.
     */
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /** Used for documents that name no charset of their own. */
    public static final Charset DEFAULT = UTF8;

    /** The same default, under the name the file actions use. */
    public static final Charset DEFAULT_CHARSET = DEFAULT;

    /** Encodes posted form fields. */
    public static final Charset CHARSET = UTF8;

    /** Percent-encodes URLs. */
    public static final Charset URL_CHARSET = UTF8;

    private CharsetConstants() {
    }
}
