/*
 * Toggle button with three looks driven by hover and selection: a plain look whose border matches
 * its starting background, a hover colour and outline, and a selected colour. mouseEntered and
 * mouseExited record hover and restyle only while unselected, and setSelected picks the look from
 * both states, so unselecting under the pointer returns to the hover look. Its size is fixed to
 * the text width plus 3 pixel side insets and the font's full ascent and descent.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public final class HighlightButton extends BaseToggleButton implements MouseListener {
    private static Color selectedBackground = new Color(255, 180, 91);
    private static Color hoverBackground = new Color(255, 234, 182);
    private static Border hoverBorder;
    private static Border selectedBorder;

    static {
        // The hover and selected looks share one line border instance.
        selectedBorder = HighlightButton.hoverBorder = BorderFactory.createLineBorder(new Color(0, 0, 109));
    }

    /**
     * Captured at construction, before any restyling, so exit and unselect can restore it.
     */
    private Color normalBackground = getBackground();
    /**
     * A line border in the starting background colour, so the plain look shows no visible outline.
     */
    private Border normalBorder = BorderFactory.createLineBorder(normalBackground);
    private boolean hovered;

    public HighlightButton() {
        setBorder(normalBorder);
        addMouseListener(this);
        // Under the native look and feel the content area is not filled, so opaque painting lets
        // the background colours set here show.
        if (LookAndFeelUtils.isNativeLookAndFeel()) {
            setContentAreaFilled(false);
            setOpaque(true);
        }
    }

    public HighlightButton(String string) {
        this();
        setText(string);
    }

    @Override
    public final void mouseClicked(MouseEvent event) {}

    @Override
    public final void mousePressed(MouseEvent event) {}

    @Override
    public final void mouseReleased(MouseEvent event) {}

    @Override
    public final void mouseEntered(MouseEvent event) {
        hovered = true;
        // A selected button keeps its selected look while hovered; only the flag is recorded.
        if (!isSelected()) {
            setBackground(hoverBackground);
            setBorder(hoverBorder);
        }
        repaint();
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        hovered = false;
        if (!isSelected()) {
            setBackground(normalBackground);
            setBorder(normalBorder);
        }
        repaint();
    }

    @Override
    public final void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setBackground(selectedBackground);
            setBorder(selectedBorder);
        } else {
            // The hover flag decides which unselected look to restore.
            if (hovered) {
                setBackground(hoverBackground);
                setBorder(hoverBorder);
            } else {
                setBackground(normalBackground);
                setBorder(normalBorder);
            }
        }
    }

    @Override
    public final Insets getInsets() {
        // Fixed insets regardless of border, also used by getPreferredSize.
        return new Insets(0, 3, 0, 3);
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension size = new Dimension();
        FontMetrics metrics = getFontMetrics(getFont());
        // Text width plus both insets, e.g. 40 pixels of text gives 46.
        size.width = SwingUtilities.computeStringWidth(metrics, getText());
        size.width += getInsets().left + getInsets().right;
        // No vertical insets are added to the height.
        size.height = metrics.getMaxAscent() + metrics.getMaxDescent();
        return size;
    }

    @Override
    public final Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
