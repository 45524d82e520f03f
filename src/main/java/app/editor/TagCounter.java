package app.editor;

/** Numbers the placeholders that CustomTagCodec puts in place of custom tags. */
public final class TagCounter {
    /** The number the next placeholder gets. */
    public static int count;

    private TagCounter() {
    }
}
