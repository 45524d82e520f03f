package app.editor;

/**
 * Walks the spans of a tiled layout (such as table columns) so that TableView can place them:
 * reset, then next until false, reading the requirements and writing start and length.
 */
public interface SpanLayoutIterator {
    /** The gap before each span. */
    float getSpanLength();

    /** The gap after the last span. */
    float getSpanTotal();

    int getIndex();

    /**
     * Call before the first next; next returns false once past the last span.
     */
    void reset();

    boolean next();

    int getCount();

    /**
     * Writes apply to the current span, after next returned true.
     */
    void setStart(int start);

    int getStart();

    /** Sets the length of the current span. */
    void setEnd(int length);

    int getEnd();

    float getMinimum();

    float getPreferred();

    float getMaximum();
}
