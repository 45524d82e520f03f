/*
 * Fans one argument out to the registered items by calling the dispatcher function on each item in
 * insertion order.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public final class Dispatcher<T, A> {
  public static <T> Dispatcher<Function<T, Unit>, T> createDefault() {
    return create(Functions2.applier());
  }

  public static <T, A> Dispatcher<T, A> create(final BiFunction<T, A, Unit> dispatcher) {
    return new Dispatcher<T, A>(dispatcher);
  }

  private final List<T> items = new ArrayList<T>(1);
  private final BiFunction<T, A, Unit> dispatcher;

  /**
   * Lets this dispatcher be passed wherever a Consumer is expected; each consumed value is
   * dispatched.
   */
  public final Consumer<A> listener = new Consumer<A>() {
    public final void consume(final A a) {
      dispatch(a);
    }
  };

  /**
   * Do not call add during a dispatch on the same instance; the ArrayList iterator fails fast with
   * a ConcurrentModificationException.
   */
  public final void dispatch(final A arg) {
    for (final T t : items) {
      dispatcher.apply(t, arg);
    }
  }

  private Dispatcher(final BiFunction<T, A, Unit> dispatcher) {
    this.dispatcher = dispatcher;
  }

  public final void add(final T item) {
    this.items.add(item);
  }
}
