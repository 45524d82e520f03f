/*
 * Unboxes two Integer arguments and sums them with MathUtil.add; null arguments throw.
 */
package app.editor;

final class IntPairReducer implements BiFunction {
  @Override
  public final Object apply(Object left, Object right) {
    Integer a = (Integer) left;
    Integer b = (Integer) right;
    return MathUtil.add(a.intValue(), b.intValue());
  }
}
