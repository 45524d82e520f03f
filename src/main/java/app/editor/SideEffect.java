/*
 * Supplier of Unit whose get runs runEffect, then returns Unit.INSTANCE.
 */
package app.editor;

public abstract class SideEffect extends Supplier<Unit> implements Effect {

  public abstract void runEffect();

  @Override
  public final Unit get() {
    runEffect();
    return Unit.INSTANCE;
  }

}
