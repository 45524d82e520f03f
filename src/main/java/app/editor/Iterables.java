/*
 * Lazy mapping and short-circuit searches over any Iterable.
 */
package app.editor;

public final class Iterables {
    public static <A, B> Iterable<B> map(Function<A, B> f, Iterable<A> as) {
        // Nothing is computed here; f runs on each element only as the returned iterable is
        // walked, and again on every new walk.
        return new MappingIterable(as, f);
    }

    public static <T> Optional<T> findFirst(Function<T, Boolean> predicate, Iterable<T> ts) {
        for (T t : ts) {
            // Stops at the first match, so the predicate is not applied to later elements; an
            // empty iterable gives empty.
            if ((predicate.apply(t)).booleanValue()) {
                return Optional.of(t);
            }
        }
        return Optional.empty();
    }

    public static <A, B> Optional<B> firstPresent(Function<A, Optional<B>> f, Iterable<A> as) {
        // The first present result is returned as is, and f is not applied to the remaining
        // elements.
        for (A a : as) {
            Optional<B> optionalValue = f.apply(a);
            if (optionalValue.isPresent()) {
                return optionalValue;
            }
        }
        return Optional.empty();
    }
}
