/*
 * Parses a pipe-separated request string into its editor id, background colour and extra field;
 * BackgroundModeListener uses it when building its reply event.
 */
package app.editor;

import java.util.regex.Pattern;

public final class PipeDelimitedArgs {
    public final String backgroundColor;
    public final String editorId;
    public final String extra;

    private PipeDelimitedArgs(final String editorId, final String backgroundColor, final String extra) {
        this.backgroundColor = backgroundColor;
        this.editorId = editorId;
        this.extra = extra;
    }

    public boolean equals(final Object o) {
        final PipeDelimitedArgs args = (PipeDelimitedArgs) o;
        return backgroundColor.equals(args.backgroundColor) && editorId.equals(args.editorId) && extra.equals(args.extra);
    }

    private static final Pattern pipePattern = Pattern.compile("\\|");

    /**
     * Field 0 is skipped: "setBackgroundMode|ed1|white|x" yields editorId ed1, backgroundColor
     * white and extra x. Fields past index 3 are dropped, and fewer than four fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PipeDelimitedArgs parse(final String s) {
        final String[] parts = pipePattern.split(s);
        final String editorId = parts[1];
        final String backgroundColor = parts[2];
        final String attachments = parts[3];
        return new PipeDelimitedArgs(editorId, backgroundColor, attachments);
    }
}
