package app.editor;

/** Told the size chosen in a table size picker, in columns and rows. */
public interface SizeListener {
    /**
     * Columns first, rows second, both in one call.
     */
    void sizeChosen(int columns, int rows);
}
