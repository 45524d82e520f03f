/*
 * Shows a 10 by 8 grid of boxes with a text label beneath it. Mouse moves and drags set the
 * columns and rows fields to the cell under the pointer, and painting fills that many boxes. In
 * right-to-left orientation the x coordinate and box positions are mirrored. Leaving the panel
 * clears the selection. Releasing over a cell closes the menu path and reports the size to the
 * listener.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;

/** The Tools menu's table size picker: hover a grid to mark columns and rows, click to choose (mirrored for right-to-left). */
public final class TableWizardPanel extends JPanel {
    private static final int COLUMNS = 10;
    private static final int ROWS = 8;
    private static final int STEP = 24;
    private static final int BOX = 20;
    private static final int LABEL_HEIGHT = 27;

    private final SizeListener listener;
    private int columns;
    private int rows;

    public TableWizardPanel(final SizeListener listener) {
        this.listener = listener;
        setOpaque(false);
        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(final MouseEvent event) {
                track(event.getPoint());
            }

            @Override
            public void mouseDragged(final MouseEvent event) {
                track(event.getPoint());
            }

            @Override
            public void mouseExited(final MouseEvent event) {
                select(0, 0);
            }

            @Override
            public void mouseReleased(final MouseEvent event) {
                track(event.getPoint());
                // A release outside the grid leaves both counts 0, so nothing is reported.
                if (columns > 0 && rows > 0) {
                    // The counts are copied first because select(0, 0) resets the fields before
                    // the listener is called.
                    final int chosenColumns = columns;
                    final int chosenRows = rows;
                    select(0, 0);
                    // Clears the menu selection so the popup holding this panel closes before the
                    // listener acts.
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    TableWizardPanel.this.listener.sizeChosen(chosenColumns, chosenRows);
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    @Override
    public Dimension getPreferredSize() {
        // Each box is followed by a gap, and the last gap is dropped. Width is 10*24 - 4 + 2 = 238
        // and height is 8*24 - 4 + 27 = 215.
        return new Dimension(COLUMNS * STEP - (STEP - BOX) + 2, ROWS * STEP - (STEP - BOX) + LABEL_HEIGHT);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    private void track(final Point point) {
        final int gridWidth = COLUMNS * STEP;
        // Mirroring measures x from the right edge, so the rightmost pixels map to column 1.
        final int x = getComponentOrientation().isLeftToRight() ? point.x : getWidth() - point.x;
        if (x < 0 || x >= gridWidth || point.y < 0 || point.y >= ROWS * STEP) {
            select(0, 0);
        } else {
            // A cell spans a box plus its gap. For example, x = 50 gives 50 / 24 + 1 = 3 columns.
            select(x / STEP + 1, point.y / STEP + 1);
        }
    }

    private void select(final int newColumns, final int newRows) {
        // Repaints only on a change, so moving within one cell causes no repaint.
        if (newColumns != columns || newRows != rows) {
            columns = newColumns;
            rows = newRows;
            repaint();
        }
    }

    private String label() {
        // Rows are shown before columns, for example "3 x 5" plus the message text.
        return columns > 0 && rows > 0 ? rows + " x " + columns + ' ' + Messages.getMessage(1102)
            : Messages.getMessage(29);
    }

    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);
        final boolean leftToRight = getComponentOrientation().isLeftToRight();
        for (int column = 0; column < COLUMNS; column++) {
            for (int row = 0; row < ROWS; row++) {
                // In right-to-left orientation, column 0 sits BOX + 1 pixels in from the right
                // edge.
                final int x = leftToRight ? column * STEP + 1 : getWidth() - column * STEP - BOX - 1;
                final IntRect box = IntRect.of(x, row * STEP, BOX, BOX);
                if (column < columns && row < rows) {
                    GraphicsUtil.fillBox(graphics, box, TableColors.selectionColor);
                }
                GraphicsUtil.drawOutline(graphics, box, TableColors.gridColor);
            }
        }
        graphics.setColor(getForeground());
        Fonts.applyGraphicsFont(graphics);
        final FontMetrics metrics = graphics.getFontMetrics();
        final String text = label();
        final int top = ROWS * STEP - (STEP - BOX);
        // Puts the baseline so the text is vertically centered in the strip below the last row of
        // boxes.
        graphics.drawString(text, (getWidth() - metrics.stringWidth(text)) / 2,
            top + (LABEL_HEIGHT + metrics.getAscent() - metrics.getDescent()) / 2);
    }
}
