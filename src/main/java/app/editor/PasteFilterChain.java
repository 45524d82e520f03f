package app.editor;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.common.EditorContext;

/**
 * Runs content through the paste filters of an editor.
 */
public final class PasteFilterChain
{
    private final EditorContext editor;

    /**
     * Creates a chain over the paste filters of the given editor.
     */
    public PasteFilterChain(EditorContext editor)
    {
        this.editor = editor;
    }

    /**
     * Passes the content through each paste filter in turn.
     */
    public final String filter(String s)
    {
        // The editor and its filter array must not be null; each filter gets the previous filter's
        // output, in array order.
        PasteFilter[] filters = this.editor.getPasteFilters();
        int count = filters.length;
        for (int i = 0; i < count; ++i)
        {
            PasteFilter f = filters[i];
            s = f.filterIn(s);
        }
        return s;
    }
}
