/*
 * Maps a preset item to an upper-bound selection at the item's width.
 */
package app.editor;

final class ToSelection implements Function<BreakpointItem, BreakpointSelection> {
  @Override
  public BreakpointSelection apply(final BreakpointItem input) {
    return BreakpointSelection.upperBound(input.width);
  }
}
