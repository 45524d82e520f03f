package app.editor;

import com.lorvoria.editlive.common.EditorContext;

/** The clipboard filter of an editor: puts its custom tags back in place of their placeholders. */
public final class ContentExporter extends ClipboardFilter {

    private final EditorContext context;

    public ContentExporter(final EditorContext context) {
        this.context = context;
    }

    @Override
    public String convert(final String html) {
        return CustomTagCodec.restoreCustomTags(html, context);
    }
}
