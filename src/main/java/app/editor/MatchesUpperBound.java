/*
 * Equality helper that is false unless the held selection is an upper bound; for an upper bound,
 * the answer comes from applying Fallback.orDefault(input) to that bound.
 */
package app.editor;

final class MatchesUpperBound implements Function<Integer, Boolean> {

  MatchesUpperBound(final BreakpointSelection selection) {
    this.selection = selection;
  }

  @Override
  public Boolean apply(final Integer input) {
    return selection.fold(Functions2.constant(false),
        Functions2.constant(false),
        Fallback.orDefault(input));
  }

  private BreakpointSelection selection;
    
}
