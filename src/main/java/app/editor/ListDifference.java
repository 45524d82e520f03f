/*
 * Holds the items of two lists that have no partner in the other list under a caller-supplied
 * matcher. The two element types may differ.
 */
package app.editor;

import java.util.List;

/**
 * Difference between two lists.
 */
public final class ListDifference<A, B> {

    public final List<B> onlyInSecond;
    public final List<A> onlyInFirst;

    private ListDifference(List<B> onlyInSecond, List<A> onlyInFirst) {
        this.onlyInSecond = onlyInSecond;
        this.onlyInFirst = onlyInFirst;
    }

    /** Calculate the difference between two lists. */
    public static <A, B> ListDifference<A, B> difference(List<A> list1, List<B> list2, BiFunction<A, B, Boolean> matcher) {
        List<B> l2 = unmatchedItems(list1, list2, matcher);
        // The matcher is flipped so that it takes (B, A) when list1's items are checked against
        // list2.
        List<A> l1 = unmatchedItems(list2, list1, BiFunctions.flip(matcher));
        return new ListDifference<>(l2, l1);
    }

    private static <A, B> List<B> unmatchedItems(final Iterable<A> list1, List<B> list2, final BiFunction<A, B, Boolean> matcher) {
        return Lists2.filter(new Function<B, Boolean>() {
            @Override
            public Boolean apply(final B b) {
                // An item is kept when no element of list1 matches it. Duplicates in list2 are
                // each kept or each dropped together.
                return !Iterables.findFirst(new Function<A, Boolean>() {
                    @Override
                    public Boolean apply(A a) {
                        return matcher.apply(a, b);
                    }
                }, list1).isPresent();
            }
        }, list2);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ListDifference) {
            ListDifference x = (ListDifference) o;
            // Two results are equal when both lists are equal in order and contents.
            return onlyInSecond.equals(x.onlyInSecond) && onlyInFirst.equals(x.onlyInFirst);
        } else {
            return false;
        }
    }

}
