package app.editor;

/**
 * Functions that run a thunk, a function from Unit.
 */
public final class Thunks {

  private Thunks() {
  }

  /**
   * Applies the given thunk to Unit.INSTANCE.
   */
  public static <F extends Function<Unit, B>, B> Function<F, B> applyUnit() {
    return new Function<F, B>() {
      @Override
      public final B apply(final F thunk) {
        // Unit.INSTANCE is the only Unit, so every thunk gets the same argument.
        return thunk.apply(Unit.INSTANCE);
      }
    };
  }
}
