/*
 * Turns an integer pair into a MathUtil by passing its first and second values to MathUtil.of.
 */
package app.editor;

final class DimensionMapper implements Function<HtmlAttribute<Integer, Integer>, MathUtil> {
    @Override
    public final MathUtil apply(HtmlAttribute<Integer, Integer> dims) {
        return MathUtil.of(((Integer) dims.first).intValue(), ((Integer) dims.second).intValue());
    }
}
