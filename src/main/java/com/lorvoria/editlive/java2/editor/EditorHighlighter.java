/*
 * Paints the pane's usual highlights, then fills each whole element or table cell the caret has
 * selected, in the pane's selection color at half opacity. This happens only when the caret is a
 * CaretExtended with a visible selection. A table selection is painted in preference to element
 * selection mode.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.CaretExtended;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;

/**
 * The pane's highlighter: paints the highlights and, under the text, the elements or table cells
 * the caret has selected whole.
 */
public final class EditorHighlighter extends DefaultHighlighter {
    private final app.editor.EditorPane pane;

    public EditorHighlighter(final app.editor.EditorPane pane) {
        this.pane = pane;
    }

    @Override
    public void paint(final Graphics g) {
        super.paint(g);
        final Caret caret = pane.getCaret();
        if (!(caret instanceof CaretExtended) || !caret.isSelectionVisible()) {
            return;
        }
        final CaretExtended selection = (CaretExtended) caret;
        // Table cells are checked first; if neither mode is active, null means nothing more is
        // painted.
        final List<Element> selected = selection.isTableSelection() ? selection.getSelectedCells()
                : selection.isElementSelectionMode() ? selection.getSelectedElements() : null;
        if (selected == null) {
            return;
        }
        final Color color = pane.getSelectionColor();
        // Works on a copy so that the color set here does not stay on g; the copy is disposed
        // after the loop.
        final Graphics2D g2 = (Graphics2D) g.create();
        // An alpha of 128 out of 255 keeps what lies under the fill visible.
        g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 128));
        for (final Element element : selected) {
            final Shape shape = pane.getElementShape(element);
            // Elements the pane gives no shape for are skipped.
            if (shape != null) {
                g2.fill(shape);
            }
        }
        g2.dispose();
    }
}
