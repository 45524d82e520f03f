package app.editor;

/**
 * An enum constant written as a string, as in configuration or a client property.
 */
public interface StringValued {

  /**
   * The constant as it is written in configuration or a client property.
   */
  String getValue();

}
