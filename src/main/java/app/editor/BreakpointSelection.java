/*
 * Three-case value for a width selection: all, a lower bound or an upper bound. Each case is an
 * anonymous subclass whose fold calls the matching one of three functions. The Optional views, the
 * int conversions and equality are all built on fold.
 */
package app.editor;

public abstract class BreakpointSelection {

  private static Equivalence<BreakpointSelection> equalityChecker = new Equivalence<BreakpointSelection>() {
    @Override
    public boolean equivalent(final BreakpointSelection left, final BreakpointSelection right) {
      return left.fold(new MatchesAll(right), new MatchesLowerBound(right),
          new MatchesUpperBound(right));
    }
  };

  
  /**
   * Positive values become lower bounds and anything else becomes all, so the -1 that asInt gives
   * for all maps back to all; asInt(upperBound(768)) is 768, which comes back as lowerBound(768).
   */
  public static BreakpointSelection fromValue(final int value) {
    return (value > 0) ? lowerBound(value) : ofAll();
  }
  
  public static int asInt(final BreakpointSelection selection) {
    return selection.fold(Functions2.constant(-1),
        Functions2.<Integer>identity(),
        Functions2.<Integer>identity());
  }
  
  public static BreakpointSelection ofAll() {
    return new BreakpointSelection() {

      @Override
      public <T> T fold(Function<Unit, T> ifAll,
          Function<Integer, T> ifLowerBound,
          Function<Integer, T> ifUpperBound) {
        return ifAll.apply(Unit.INSTANCE);
      }
    };
  }

  public static BreakpointSelection lowerBound(final int value) {
    return new BreakpointSelection() {

      @Override
      public <T> T fold(Function<Unit, T> ifAll,
          Function<Integer, T> ifLowerBound,
          Function<Integer, T> ifUpperBound) {
        return ifLowerBound.apply(value);
      }
    };
  }
  
  public static BreakpointSelection upperBound(final int value) {
    return new BreakpointSelection() {

      @Override
      public <T> T fold(Function<Unit, T> ifAll,
          Function<Integer, T> ifLowerBound,
          Function<Integer, T> ifUpperBound) {
        return ifUpperBound.apply(value);
      }
    };
  }

  /**
   * Private, so the three factories are the only cases.
   */
  private BreakpointSelection() {}
  
  /**
   * Each view holds a value only for its own case and is empty for the other two.
   */
  public final Optional<Unit> asAllFlags() {
    return fold(Optional.<Unit>wrapFunction(),
        Optional.<Integer, Unit>emptyFunction(),
        Optional.<Integer, Unit>emptyFunction());
  }

  public final Optional<Integer> lowerBounds() {
    return fold(Optional.<Unit, Integer>emptyFunction(),
        Optional.<Integer>wrapFunction(),
        Optional.<Integer, Integer>emptyFunction());
  }

  public final Optional<Integer> upperBounds() {
    return fold(Optional.<Unit, Integer>emptyFunction(),
        Optional.<Integer, Integer>emptyFunction(),
        Optional.<Integer>wrapFunction());
  }
  
  public abstract <T> T fold(Function<Unit, T> ifAll,
      Function<Integer, T> ifLowerBound,
      Function<Integer, T> ifUpperBound);

  @Override
  public boolean equals(final Object object) {
    // Folds this selection with matchers built from the other one, so selections of different
    // cases are never equal and two all selections always are.
    if(object instanceof BreakpointSelection
        && equalityChecker.equivalent(
            this,
            (BreakpointSelection) object)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return 42;
  }
}
