/*
 * Immutable pairing of a component with the GridBagConstraints that CellPanel uses when adding it.
 */
package app.editor;

import java.awt.Component;
import java.awt.GridBagConstraints;

public final class LayoutCell {
    public final Component component;
    public final GridBagConstraints constraints;

    public LayoutCell(final Component component, GridBagConstraints constraints) {
        this.component = component;
        this.constraints = constraints;
    }
}
