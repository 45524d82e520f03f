package app.editor;

/**
 * Raw-typed curry of a BiFunction: apply fixes the first argument, and the returned Function
 * takes the second.
 */
final class BindFirstFunction implements Function<Object, Function> {

  final BiFunction function;

  BindFirstFunction(final BiFunction function) {
    this.function = function;
  }

  @Override
  public final Function apply(final Object first) {
    return new Function() {
      private Object bound = first;

      @Override
      public final Object apply(Object second) {
        return function.apply(bound, second);
      }
    };
  }

}
