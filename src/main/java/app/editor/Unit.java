package app.editor;

/**
 * The one value of a function that returns nothing of interest.
 */
public final class Unit {

  /**
   * The private constructor leaves this the only instance, so == is enough to compare Units.
   */
  public static final Unit INSTANCE = new Unit();

  private Unit() {
  }

  @Override
  public String toString() {
    return "()";
  }
}
