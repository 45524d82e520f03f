package app.editor;

/**
 * True only when the other selection is also "all".
 */
final class MatchesAll implements Function<Unit, Boolean> {

  MatchesAll(final BreakpointSelection selection) {
    this.selection = selection;
  }

  @Override
  public Boolean apply(final Unit input) {
    return selection.fold(Functions2.<Unit, Boolean>constant(true),
        Functions2.<Integer, Boolean>constant(false),
        Functions2.<Integer, Boolean>constant(false));
  }
  
  private BreakpointSelection selection;
      
}
