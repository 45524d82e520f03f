package app.editor;

/** A callback given two values, e.g. the columns and rows picked in the table size grid; BiConsumer is one. */
public interface PairCallback<A, B> extends BiFunction<A, B, Unit> {
}
