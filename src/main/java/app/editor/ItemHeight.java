/*
 * Maps a slot to its component's preferred height, for computing line heights.
 */
package app.editor;

final class ItemHeight implements Function<Slot, Integer> {
    @Override
    public Integer apply(Slot slot) {
        return Size.of(slot.component.getPreferredSize()).height();
    }
}
