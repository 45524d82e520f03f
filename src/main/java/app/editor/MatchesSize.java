/*
 * True when a preset item's width equals the held size, compared with Integer.equals.
 */
package app.editor;

final class MatchesSize implements Function<BreakpointItem, Boolean> {

  MatchesSize(final Integer size) {
    this.size = size;
  }

  @Override
  public Boolean apply(final BreakpointItem input) {
    return input.width.equals(size);
  }

  private Integer size; 
}
