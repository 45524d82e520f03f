package app.editor;

/**
 * Combinators for functions that give a Parser.
 */
public final class FunctionUtils {

  private FunctionUtils() {
  }

  /**
   * Tries first and, only when it gives no value, second; the messages of the failed first try
   * come before those of the second.
   */
  public static <A, B> Function<A, Parser<B>> combine(final Function<A, Parser<B>> first,
                                                     final Function<A, Parser<B>> second) {
    return new Function<A, Parser<B>>() {
      @Override
      public final Parser<B> apply(final A a) {
        final Parser<B> result = first.apply(a);
        // First runs once per apply; second is called only when first gives no value, and its
        // result carries both sets of messages.
        return result.isSome() ? result : second.apply(a).addMessages(result.getMessages());
      }
    };
  }
}
