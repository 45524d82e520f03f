/*
 * Pairs up, or groups into triples, the elements of several iterables by position.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Zips {
    public static <A, B> List<HtmlAttribute<A, B>> zip(Iterable<A> as, Iterable<B> bs) {
        List<HtmlAttribute<A, B>> result = new ArrayList();
        Iterator<A> au = as.iterator();
        Iterator<B> bu = bs.iterator();
        // Stops when any iterable runs out, so the result is as long as the shortest input and
        // extra elements are dropped: zip([1, 2, 3], [a, b]) gives [(1, a), (2, b)].
        while (au.hasNext() && bu.hasNext()) {
            result.add(HtmlAttribute.of(au.next(), bu.next()));
        }
        return result;
    }

    public static <A, B, C> List<Triple<A, B, C>> zip3(Iterable<A> as, Iterable<B> bs, Iterable<C> cs) {
        List<Triple<A, B, C>> result = new ArrayList();
        Iterator<A> au = as.iterator();
        Iterator<B> bu = bs.iterator();
        Iterator<C> cu = cs.iterator();
        // Same rule across three inputs; the shortest of the three sets the length.
        while (au.hasNext() && bu.hasNext() && cu.hasNext()) {
            result.add(Triple.of(au.next(), bu.next(), cu.next()));
        }
        return result;
    }
}
