package app.editor;

import java.awt.Component;

/** A panel of a dialog that gives the value its fields hold. */
public abstract class ResultPanel<T> {
  public abstract Component getComponent();

  /**
   * The value of type T the fields hold at the time of the call.
   */
  public abstract T getValue();
}
