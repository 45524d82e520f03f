/*
 * Static helpers that apply Function values over lists, collections and suppliers. mapList is the
 * base that mapNestedList and composeListFunction reuse, while traverseList gathers each parser's
 * output and messages into one Validated.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class Lists {

  /**
   * A fixed-size list of the items, in order.
   */
  @SafeVarargs
  public static <T> List<T> of(final T... items) {
    // The list is a view over the varargs array: set writes through to the array, while add and
    // remove throw.
    return Arrays.asList(items);
  }

  public static <A, T> Supplier<T> mapSupplier(final Function<A, T> f,
                                               final Supplier<A> fa) {
    // Reads fa and applies f on every get, so no result is cached.
    return new Supplier<T>() {
      @Override
      public final T get() {
        return f.apply(fa.get());
      }
    };
  }

  public static <A, B> List<B> mapList(final Function<A, B> f, final Collection<? extends A> list) {
    // Presized to the input's size; f runs eagerly in iteration order and yields one result per
    // item.
    final List<B> result = new ArrayList<B>(list.size());
    for (A item : list) {
      result.add(f.apply(item));
    }
    return result;
  }

  public static <A, B> List<List<B>> mapNestedList(final Function<A, B> f, final List<List<A>> list) {
    final List<List<B>> result = new ArrayList<List<B>>(list.size());
    for (List<A> item : list) {
      result.add(mapList(f, item));
    }
    return result;
  }

  public static <I, O> List<O> flatMapList(final Function<I, Optional<O>> f, final Collection<I> list) {
    final List<O> result = new ArrayList<O>();
    final Consumer<O> adder = new Consumer<O>() {
      @Override
      public final void consume(final O o) {
        result.add(o);
      }
    };
    for (I i : list) {
      // Only what ifPresent passes to adder lands in the result, so the result's length can differ
      // from the input's.
      f.apply(i).ifPresent(adder);
    }
    return result;
  }

  public static <I, O> Validated<List<O>> traverseList(final Function<I, Parser<O>> parserFactory,
                                                       final Collection<I> items) {
    final List<O> results = new ArrayList<O>();
    final List<String> messages = new ArrayList<String>();
    for (final Iterator<I> it = items.iterator(); it.hasNext(); ) {
      final Parser<O> parser = parserFactory.apply(it.next());
      for (final O item : parser) {
        results.add(item);
      }
      // Messages are read only after the parser has been fully iterated, and they are appended in
      // item order.
      messages.addAll(parser.getMessages());
    }
    // Example: two items whose parsers yield [1] with message m1 and [2, 3] with message m2 give
    // the value [1, 2, 3] and the log [m1, m2].
    return Validated.of(results, messages);
  }

  public static <A, B, C> Function<A, List<C>> composeListFunction(final Function<B, C> g,
                                                                   final Function<A, List<B>> f) {
    // f runs first, then g is mapped over every element of the list that f returns.
    return Functions.compose(
      new Function<List<B>, List<C>>() {
        @Override public final List<C> apply(List<B> bs) {
          return mapList(g, bs);
        }
      },
      f
    );
  }
}
