/*
 * Text field whose accepted input, displayed text and enabled state follow a ListNumberFormat
 * chosen from a ListStyle. setStyle defers its work to a later Swing task. That task reads the
 * current number with the old format, installs the new format's document, rewrites the number in
 * the new notation and stores the new format. getNumber and setNumber both use whatever format is
 * stored at the time of the call.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.ComponentUtils;
import app.editor.Function;
import app.editor.Optional;
import app.editor.Preconditions;
import app.editor.SideEffect;
import app.editor.Strings;
import app.editor.SwingTasks;
import app.editor.ToolTipTextField;

/**
 * A text field for entering a list number in the format of the chosen list style.
 */
public final class ListEditor extends ToolTipTextField {
    /**
     * Format in effect; set to DECIMAL in the constructor and afterwards replaced only inside the
     * deferred task in setStyle.
     */
    private ListNumberFormat numbering;
    public ListEditor() {
        this(0);
    }

    public ListEditor(int columns) {
        super(columns);
        numbering = ListNumberFormats.DECIMAL;
        // Because setStyle is deferred, DECIMAL stays in effect until the queued task runs.
        setStyle(ListStyle.olDefault);
        ComponentUtils.showDialog(this);
        ComponentUtils.styleField(this);
    }

    public final void setStyle(final ListStyle style) {
        SwingTasks.invokeLater(new SideEffect() {
            public final void runEffect() {
                final ListEditor editor = ListEditor.this;
                Preconditions.checkNotNull(style);
                final ListStyle chosen = style;
                final ListNumberFormat format = style == ListStyle.olDefault || chosen == ListStyle.olDecimal ? ListNumberFormats.DECIMAL
                                              : chosen == ListStyle.olLowerAlpha ? ListNumberFormats.LOWER_ALPHA
                                              : chosen == ListStyle.olUpperAlpha ? ListNumberFormats.UPPER_ALPHA
                                              : chosen == ListStyle.olLowerRoman ? ListNumberFormats.LOWER_ROMAN
                                              : chosen == ListStyle.olUpperRoman ? ListNumberFormats.UPPER_ROMAN
                                              :                                    ListNumberFormats.NONE;
                final ListEditor editor2 = editor;
                // Parsed with the old format before the document is replaced, so for example 12 in
                // a decimal field is handed to the new format's formatNumber; text the old format
                // cannot parse leaves the field empty.
                final Optional<String> formatted = editor.getNumber().flatMap(new Function<Integer, Optional<String>>() {
                    public final Optional<String> apply(Integer i) {
                        return format.formatNumber(i);
                    }
                });
                // Setting the document before the text lets the new text go through the new
                // format's document; for NONE the field is disabled and, since its formatNumber is
                // empty, cleared.
                editor2.setDocument(format.createDocument());
                editor2.setText(formatted.orElse(""));
                editor2.setEnabled(format.isEnabled());
                editor2.numbering = format;
            }
        });
    }

    public final Optional<Integer> getNumber() {
        final ListEditor ed = this;
        final ListNumberFormat format = ed.numbering;
        final String s = getText();
        // An empty field yields an empty result without consulting the format.
        return Strings.isEmpty(s) ? Optional.<Integer>empty() : format.parseNumber(s);
    }

    public final void setNumber(int n) {
        setText(numbering.formatNumber(n).orElse(""));
    }
}
