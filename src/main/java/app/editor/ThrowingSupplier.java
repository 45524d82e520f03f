/*
 * Zero-argument producer that may throw C; apply ignores its Unit argument and calls get.
 */
package app.editor;

public abstract class ThrowingSupplier<B, C extends Throwable> implements ThrowingFunction<Unit, B, C> {

  public abstract B get() throws C;

  public final B apply(Unit unit) throws C {
    return get();
  }

}
