package app.editor;

/**
 * Something run only for its effect; every SideEffect is one.
 */
public interface Effect {

  /**
   * Takes and returns nothing; only what it changes matters.
   */
  void runEffect();

}
