/*
 * Equality helper that is true only when the held selection is the all case, whatever the input.
 */
package app.editor;

final class MatchesAll implements Function<Unit, Boolean> {

  MatchesAll(final BreakpointSelection selection) {
    this.selection = selection;
  }

  @Override
  public Boolean apply(final Unit input) {
    return selection.fold(Functions2.constant(true),
        Functions2.constant(false),
        Functions2.constant(false));
  }
  
  private BreakpointSelection selection;
      
}
