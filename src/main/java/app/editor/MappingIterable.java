/*
 * Lazy Iterable view that applies a function to each element of a source iterable as it is read.
 * Nothing is cached, so every new iteration applies the function again.
 */
package app.editor;

import java.util.Iterator;

final class MappingIterable implements Iterable {
    private Iterable source;
    final Function function;

    MappingIterable(Iterable source, Function function) {
        this.source = source;
        this.function = function;
    }

    public final Iterator iterator() {
        final Iterator sourceIterator = this.source.iterator();
        return new Iterator() {
            private Iterator iterator  = sourceIterator;
            private MappingIterable outer = MappingIterable.this;

            public final boolean hasNext() {
                return this.iterator.hasNext();
            }

            public final Object next() {
                // The function runs on every call to next(), and remove() acts on the source
                // iterator, so removing through this view changes the underlying iterable.
                return this.outer.function.apply(this.iterator.next());
            }

            public final void remove() {
                this.iterator.remove();
            }
        };
    }
}
