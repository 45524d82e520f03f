package com.lorvoria.editlive.java2.editor;

import javax.swing.JTextPane;

/**
 * A document modifier that edits through a text pane; the pane attaches itself when it is built.
 */
public abstract class EditorModifier extends DocumentModifier {

    public abstract void setTextPane(JTextPane textPane);

    /**
     * Final, so every pane attaches through setTextPane, which receives it as a JTextPane.
     */
    public final void attach(final app.editor.EditorPane pane) {
        setTextPane(pane);
    }
}
