package app.editor;

/**
 * An untyped Consumer whose method is named accept; being raw, it fits a Consumer of any type.
 */
@SuppressWarnings("rawtypes")
public abstract class ValueCallback extends Consumer {

  public abstract void accept(Object value);

  /**
   * Final, so subclasses implement accept alone and consume always forwards to it.
   */
  @Override
  public final void consume(final Object value) {
    accept(value);
  }
}
