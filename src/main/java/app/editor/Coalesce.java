package app.editor;

import java.util.Arrays;

/**
 * Tries several optional-giving functions in turn.
 */
public final class Coalesce {

  private Coalesce() {
  }

  /**
   * The first present result; later alternatives are not called once one is present.
   */
  @SafeVarargs
  public static <A, T> Function<A, Optional<T>> coalesce(final Function<A, Optional<T>>... alternatives) {
    // Arrays.asList is a view over the varargs array, so the alternatives are tried in argument
    // order and any later change to a passed array shows up.
    return new Function<A, Optional<T>>() {
      @Override
      public final Optional<T> apply(final A a) {
        return Iterables.firstPresent(new Function<Function<A, Optional<T>>, Optional<T>>() {
          @Override
          public final Optional<T> apply(final Function<A, Optional<T>> alternative) {
            return alternative.apply(a);
          }
        }, Arrays.asList(alternatives));
      }
    };
  }
}
