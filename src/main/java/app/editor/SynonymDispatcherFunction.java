/*
 * Applies a listener function to the dispatched Synonym and returns its result.
 */
package app.editor;

final class SynonymDispatcherFunction implements BiFunction<Function<Synonym, Unit>, Synonym, Unit> {
    @Override
    public Unit apply(Function<Synonym, Unit> f, Synonym a) {
        return f.apply(a);
    }
}
