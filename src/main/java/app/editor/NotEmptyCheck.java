/*
 * Returns true for a non-empty string; a null input throws.
 */
package app.editor;

final class NotEmptyCheck implements Function<String, Boolean> {
  @Override
  public final Boolean apply(String input) {
    String s = (String) input;
    boolean empty = s.isEmpty();
    return !empty;
  }
}
