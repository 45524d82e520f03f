/*
 * A popup in which the user hovers or drags over a grid of boxes to pick a row and column count,
 * then clicks or releases to report it through the selection callback. Mouse listeners are
 * attached while the popup is becoming visible and removed as it hides. They pass pointer
 * positions to a GridSizer, which tracks the highlighted count, may enlarge the popup and paints
 * the boxes. A text label in a strip under the grid is refreshed from the sizer after each change.
 * Hiding the popup resets the sizer and shrinks the preferred size back to the default grid.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

public final class GridPopupMenu extends JPopupMenu {
    /**
     * Height in pixels of the label strip below the grid; GridSizer subtracts it from the popup
     * height to find where the grid ends.
     */
    static final int MIN_HEIGHT = 27;
    private static final String emptyLabel = Messages.getMessage(29);
    private final GridSizer sizer;
    private final MouseListener clickListener;

    /**
     * Starts as the same message GridSizer.getSizeText returns when nothing is highlighted.
     */
    private String label = emptyLabel;

    public GridPopupMenu(PairCallback<Integer, Integer> selection) {
        ComponentFactory.configure(this);

        sizer = new GridSizer(this.getComponentOrientation().isLeftToRight());
        setLayout(new BorderLayout());
        // A fresh sizer yields the default 5 by 4 grid: 5*24-3 = 117 wide and 4*24-3+27 = 120
        // high.
        setPreferredSize(sizer.preferredSize());

        // Click and release both commit the highlighted size, so a press-drag-release gesture and
        // a plain click each end the pick, and clearing the menu selection path closes the popup;
        // the isVisible check stops the later event of the pair from reporting again once the
        // popup is hidden.
        clickListener = new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent event) {
                if (isVisible()) {
                    sizer.applySelection(selection);
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }

            @Override
            public final void mouseReleased(MouseEvent event) {
                if (isVisible()) {
                    sizer.applySelection(selection);
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }

            @Override
            public final void mouseExited(MouseEvent event) {
                clearSelection();
            }

            // A press in the label strip hides the popup and consumes the event instead of
            // starting a pick.
            @Override
            public final void mousePressed(MouseEvent event) {
                Point point = event.getPoint();
                int height = getHeight();
                if (GridSizer.isPastBottomEdge(point, height)) {
                    setVisible(false);
                    event.consume();
                }
            }
        };
    }

    /**
     * Only registered while the popup is showing; see firePopupMenuWillBecomeVisible.
     */
    private final MouseMotionAdapter motionListener = new MouseMotionAdapter() {
        @Override
        public final void mouseDragged(MouseEvent event) {
            // Dragging always follows the pointer, even into the label strip, where the sizer
            // grows the grid downward.
            sizer.updateSize(GridPopupMenu.this, event.getPoint(), getWidth(), getHeight());
            updateLabel();
            repaint();
        }

        @Override
        public final void mouseMoved(MouseEvent event) {
            // Plain movement into the label strip clears the highlight instead, so only a drag can
            // grow the grid downward.
            boolean isPastBottom = GridSizer.isPastBottomEdge(event.getPoint(), getHeight());
            if (isPastBottom) {
                clearSelection();
            } else {
                sizer.updateSize(GridPopupMenu.this, event.getPoint(), getWidth(), getHeight());
                updateLabel();
            }
            repaint();
        }
    };

    @Override
    protected final void firePopupMenuWillBecomeInvisible() {
        super.firePopupMenuWillBecomeInvisible();
        // Removing on hide and adding on show keeps repeated showings from stacking duplicate
        // listeners.
        removeMouseListener(clickListener);
        removeMouseMotionListener(motionListener);
    }

    @Override
    protected final void firePopupMenuWillBecomeVisible() {
        addMouseListener(clickListener);
        addMouseMotionListener(motionListener);
        super.firePopupMenuWillBecomeVisible();
    }

    @Override
    public final void setVisible(boolean visible) {
        // Resetting here makes the next showing start at the default grid rather than the last
        // enlarged one.
        if (!visible) {
            clearSelection();
            setPreferredSize(sizer.preferredSize());
        }
        super.setVisible(visible);
    }

    @Override
    public final Dimension getMinimumSize() {
        // Minimum and maximum both follow the preferred size, so layouts keep the popup at exactly
        // the size the sizer computed.
        return getPreferredSize();
    }

    @Override
    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    public final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

        FontMetrics fontMetrics = graphics.getFontMetrics();
        Rectangle2D labelBounds = fontMetrics.getStringBounds(label, graphics);
        // Same 27 as MIN_HEIGHT: the baseline sits 27 - textHeight above the bottom, e.g. a 15
        // pixel high label on a 120 pixel popup is drawn at y = 120 - 12 = 108.
        int padding = 27;
        int textWidth = (int) labelBounds.getWidth();
        int textHeight = (int) labelBounds.getHeight();
        // Centres the label horizontally in the popup.
        int xOffset = (getWidth() - textWidth) / 2;
        int yOffset = getHeight() - (padding - textHeight);

        graphics.setColor(getForeground());
        Fonts.applyGraphicsFont(graphics);
        graphics.drawString(label, xOffset, yOffset);

        sizer.paint(graphics, getWidth(), getHeight());
    }

    private void clearSelection() {
        sizer.reset();
        updateLabel();
    }

    private void updateLabel() {
        label = sizer.getSizeText();
    }
}
