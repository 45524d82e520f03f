/*
 * Computes placements for a container's children at a given available width.
 */
package app.editor;

import java.awt.Container;

public interface Layouter {
    LayoutResult layout(Container container, int width);
}
