/*
 * Positions one slot inside a line. x is the slot's start and y centres the preferred height in
 * the line: top 10, line height 20 and component height 15 give y = 10 + floor(2.5) = 12.
 */
package app.editor;

final class ItemPlacer implements Function<Slot, LayoutResult> {
    private Triple offsets;

    ItemPlacer(Triple t) {
        offsets = t;
    }

    @Override
    public LayoutResult apply(Slot slot) {
        var o = slot;
        var comp = o.component;
        Size size;

        return LayoutResult.create(
                comp,
                IntRect.of(
                o.start,
                ((Integer) offsets.first) +

                WrapLayout.floorToInt(
                (((Integer) offsets.second) - (size = Size.of(comp.getPreferredSize())).height()) / 2.0),
                size.width(),
                size.height()));
    }
}
