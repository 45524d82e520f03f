package app.editor;

/** Makes size listeners. */
public final class SizeListeners {
    private SizeListeners() {
    }

    /** A listener that hands the columns and rows to the consumer, in that order. */
    public static SizeListener of(final BiConsumer<Integer, Integer> consumer) {
        return new SizeListener() {
            @Override
            public void sizeChosen(final int columns, final int rows) {
                // The ints are boxed to Integer; each choice calls the consumer once.
                consumer.consume(columns, rows);
            }
        };
    }
}
