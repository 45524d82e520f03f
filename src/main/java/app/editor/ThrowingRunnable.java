/*
 * Action that may throw C, made a ThrowingSupplier: get runs run, then returns Unit.INSTANCE.
 */
package app.editor;

public abstract class ThrowingRunnable<C extends Throwable> extends ThrowingSupplier<Unit, C> {

  public abstract void run() throws C;

  @Override
  public final Unit get() throws C {
    run();
    return Unit.INSTANCE;
  }

}
