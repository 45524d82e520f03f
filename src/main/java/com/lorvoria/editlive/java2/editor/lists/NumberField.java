package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Optional;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** A number field of the list dialog: the list number field (ListEditor), in the numbering of the list's style. */
public final class NumberField extends JPanel {
    private final ListEditor field;

    public NumberField(final int columns) {
        super(new BorderLayout());
        // Not opaque, so the dialog's background shows around the field.
        setOpaque(false);
        field = new ListEditor(columns);
        add(field, BorderLayout.CENTER);
    }

    /** The number typed, none when the field is empty or does not parse. */
    public Optional<Integer> getValue() {
        return field.getNumber();
    }

    public void setValue(final int value) {
        field.setNumber(value);
    }

    /** Takes the numbering of the state's style (decimal, alpha, roman); a bulleted style disables the field. */
    public void update(final ListState state) {
        // With no style in the state, nothing is set and the field keeps its numbering.
        for (final ListStyle style : state.action) {
            field.setStyle(style);
        }
    }
}
