/*
 * Extracts the component held by a layout slot, for mapping slot lists.
 */
package app.editor;

import java.awt.Component;

final class ItemComponent implements Function<Slot, Component> {
    @Override
    public Component apply(Slot slot) {
        return slot.component;
    }
}
