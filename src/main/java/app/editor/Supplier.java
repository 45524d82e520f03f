/*
 * Zero-argument function usable as a Function, because apply ignores its Unit argument.
 */
package app.editor;

public abstract class Supplier<B> implements Function<Unit, B> {

  public abstract B get();

  public final B apply(Unit unit) {
    return get();
  }

}
