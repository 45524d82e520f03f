/*
 * Equality helper that is false unless the held selection is a lower bound; for a lower bound, the
 * answer comes from applying Fallback.orDefault(input) to that bound.
 */
package app.editor;

final class MatchesLowerBound implements Function<Integer, Boolean> {
  
  MatchesLowerBound(final BreakpointSelection selection) {
    this.selection = selection;
  }
  
  @Override
  public Boolean apply(final Integer input) {
    return selection.fold(Functions2.constant(false),
        Fallback.orDefault(input),
        Functions2.constant(false));
  }

  private BreakpointSelection selection;
    
}
