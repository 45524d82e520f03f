package app.editor;

import javax.swing.JTextField;

/** Names a field that has no caption of its own, for screen readers. */
public final class FieldLabels {
    private FieldLabels() {
    }

    public static void setLabel(final JTextField field, final String label) {
        // Only assistive technology sees this name, and it replaces any earlier one.
        field.getAccessibleContext().setAccessibleName(label);
    }
}
