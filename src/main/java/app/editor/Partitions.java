/*
 * Splits lists into groups around elements matching a predicate, either keeping each match as a
 * group of its own or dropping it, and sets apart a leading or trailing match through
 * ListPartitioner. PartitionBuilder gathers the running group and flushes it into the result,
 * never emitting an empty group.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public final class Partitions {
    public static <T> List<List<T>> splitOn(Function<T, Boolean> splitValue, List<T> list) {
        PartitionBuilder<T> builder = new PartitionBuilder<>();
        for (T t : list) {
            // A match closes the running group and becomes a one-element group of its own: [a, |,
            // b] gives [[a], [|], [b]], and [|, |] gives [[|], [|]] since empty groups are
            // skipped.
            if ((splitValue.apply(t)).booleanValue()) {
                builder.flush();
                builder.add(t);
                builder.flush();
            } else {
                builder.add(t);
            }
        }
        return builder.build();
    }

    public static <T> List<List<T>> splitDropping(Function<T, Boolean> splitValue, List<T> list) {
        PartitionBuilder<T> builder = new PartitionBuilder<>();
        for (T t : list) {
            // A match only closes the running group, so [a, |, |, b] gives [[a], [b]] and an
            // all-matching list gives an empty result.
            if ((splitValue.apply(t)).booleanValue()) {
                builder.flush();
            } else {
                builder.add(t);
            }
        }
        return builder.build();
    }

    /**
     * Sets a leading matching element apart: [|, a, b] gives (|, [a, b]); [a, b] gives
     * (empty, [a, b]).
     */
    public static <T> HtmlAttribute<Optional<T>, List<T>> splitAtFirst(List<T> list, Function<? super T, Boolean> matches) {
        return ListPartitioner.partitionFirst(list, matches);
    }

    /**
     * Sets a trailing matching element apart: [a, b, |] gives ([a, b], |); [a, b] gives
     * ([a, b], empty).
     */
    public static <T> HtmlAttribute<List<T>, Optional<T>> partition(List<T> list, Function<? super T, Boolean> matches) {
        return ListPartitioner.partitionLast(list, matches);
    }

    static final class PartitionBuilder<T> {
        private final List<List<T>> groups;
        private List<T> current;

        private PartitionBuilder() {
            this.groups = new ArrayList();
            this.current = new ArrayList();
        }

        public final void add(T t) {
            this.current.add(t);
        }

        public final void flush() {
            if (!this.current.isEmpty()) {
                // A copy is stored before clearing, so later adds to current do not change groups
                // already emitted.
                this.groups.add(new ArrayList(this.current));
                this.current.clear();
            }
        }

        public final List<List<T>> build() {
            // Flushes the trailing group, which has no match after it to close it.
            flush();
            return this.groups;
        }
    }
}
