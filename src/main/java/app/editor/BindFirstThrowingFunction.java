/*
 * Raw-typed way to fix the first argument of a ThrowingBiFunction. Binding does not call the
 * function. Any exception it throws surfaces only when the returned function is applied to the
 * second argument.
 */
package app.editor;

final class BindFirstThrowingFunction implements ThrowingFunction<Object, ThrowingFunction, Throwable> {

  final ThrowingBiFunction function;

  BindFirstThrowingFunction(final ThrowingBiFunction function) {
    this.function = function;
  }

  @Override
  public final ThrowingFunction apply(final Object first) {
    return new ThrowingFunction() {
      private Object bound = first;

      @Override
      public final Object apply(Object second) throws Throwable {
        return function.apply(bound, second);
      }
    };
  }

}
