/*
 * Static helpers that build new lists from existing ones instead of changing their inputs: adding,
 * removing, filtering, splitting, pairing and mapping. Some helpers are returned as Function
 * objects so they can be passed to the other combinators here.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class Lists2 {

    public static <T> List<T> plus(Collection<T> collection, T element) {
        // A capacity of size + 1 holds the copy plus the appended element without a resize; the
        // input collection is left unchanged.
        List<T> list = new ArrayList(collection.size() + 1);
        list.addAll(collection);
        list.add(element);
        return list;
    }

    public static <T> List<T> minus(List<T> list, T element) {
        List<T> result = new ArrayList(list);
        // List.remove(Object) drops only the first equal element, so minus([a, b, a], a) gives [b,
        // a]; if the element is absent the copy equals the input.
        result.remove(element);
        return result;
    }

    public static <T> List<T> filter(Function<T, Boolean> predicate, List<T> list) {
        List<T> result = new ArrayList();
        for (T element : list) {
            // Kept elements stay in their input order.
            if ((predicate.apply(element)).booleanValue()) {
                result.add(element);
            }
        }
        return result;
    }

    public static <T> Function<List<T>, Boolean> nonEmptyPredicate() {
        return new Function<List<T>, Boolean>() {
            public final Boolean apply(List<T> ts) {
                return !ts.isEmpty();
            }
        };
    }

    public static <A> Function<A, List<A>> singletonMapper() {
        return new Function<A, List<A>>() {
            public final List<A> apply(A a) {
                // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from
                // the result.
                return Arrays.asList(a);
            }
        };
    }

    public static <A, B> void forEachPair(List<A> list, List<B> list2, BiFunction<A, B, Unit> biFunction) {
        Iterator<B> it = list2.iterator();
        Iterator<A> it2 = list.iterator();
        // Iterates until either list runs out, so extra elements of the longer list are ignored;
        // the function gets an element of list first and of list2 second.
        while (it2.hasNext() && it.hasNext()) {
            biFunction.apply(it2.next(), it.next());
        }
    }

    public static <A> Function<List<A>, Boolean> allPredicate(final Function<A, Boolean> predicate) {
        return new Function<List<A>, Boolean>() {
            public final Boolean apply(List<A> list) {
                // An empty list gives true; the loop stops at the first element that fails.
                for (A a : list) {
                    if (!(predicate.apply(a)).booleanValue()) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static <A> boolean anyMatch(Function<A, Boolean> predicate, List<A> list) {
        // An empty list gives false; the loop stops at the first match.
        for (A a : list) {
            if ((predicate.apply(a)).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    public static <A> Optional<A> maxOf(List<A> list, BiFunction<A, A, Ordering> biFunction) {
        // An empty list has no maximum, so it gives an empty result before it.next() could fail.
        if (list.isEmpty()) {
            return Optional.empty();
        }
        Iterator<A> it = list.iterator();
        A a = it.next();
        while (it.hasNext()) {
            A a2 = it.next();
            // Only a strictly greater element replaces the current maximum, so ties keep the
            // earliest one: [2, 5, 5] with NATURAL_ORDER returns the first 5.
            if (biFunction.apply(a2, a) == Ordering.GT) {
                a = a2;
            }
        }
        return Optional.of(a);
    }

    public static <A, B> List<B> flatMap(Function<A, List<B>> f, Collection<A> as) {
        // Each element is mapped to a list with Lists.mapList, and the mapped lists are passed to
        // ListFlattener.flatten.
        return ListFlattener.flatten(Lists.mapList(f, as));
    }

    public static <A> HtmlAttribute<List<A>, List<A>> split(List<A> as, int i) {
        List<A> list = new ArrayList();
        List<A> list2 = new ArrayList();
        int index = 0;
        for (A a : as) {
            // Elements with index below i go to the first list, the rest to the second: split([a,
            // b, c], 1) gives ([a], [b, c]); i of 0 or less puts everything in the second, i at or
            // beyond the size everything in the first.
            if (index < i) {
                list.add(a);
            } else {
                list2.add(a);
            }
            index++;
        }
        return HtmlAttribute.of(list, list2);
    }

    public static <A, B, State> HtmlAttribute<List<B>, State> mapWithState(List<A> list, TriFunction<A, Integer, State, ? extends HtmlAttribute<B, State>> triFunction, State state) {
        // Threads a state value through the list: each call gets the element, its index and the
        // state returned by the previous call, and the final state is returned beside the
        // collected results; an empty list gives an empty result and the initial state unchanged.
        List<B> result = new ArrayList(list.size());
        int i = 0;
        for (A a : list) {
            HtmlAttribute<B, State> pair = triFunction.apply(a, Integer.valueOf(i), state);
            result.add(pair.first);
            state = pair.second;
            i++;
        }
        return HtmlAttribute.of(result, state);
    }

    public static <A, B, A_, B_> List<HtmlAttribute<A_, B_>> mapPairs(List<HtmlAttribute<A, B>> list, Function<A, A_> fa, Function<B, B_> fb) {
        List<HtmlAttribute<A_, B_>> result = new ArrayList(list.size());
        for (HtmlAttribute<A, B> pair : list) {
            // Each pair is rebuilt with fa applied to its first value and fb to its second,
            // keeping list order.
            result.add(HtmlAttribute.of(fa.apply(pair.first), fb.apply(pair.second)));
        }
        return result;
    }

    public static <A, B, B_> List<HtmlAttribute<A, B_>> mapSecond(List<HtmlAttribute<A, B>> list, Function<B, B_> function) {
        // Leaves each first value as it is through an identity function and maps only the second.
        return mapPairs(list, Functions2.identity(), function);
    }
}
