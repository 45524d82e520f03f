/*
 * Keeps the highlighted row and column count for the grid popup and turns pointer positions into
 * it, using 24 pixel cells of which 20 pixels are drawn as a box. updateSize is the entry point
 * for pointer motion: it sets the highlighted count and, when the pointer is past the horizontal
 * or bottom edge, raises the minimum grid size and resizes the popup. preferredSize, paint and
 * getSizeText all read the same GridState, so callers relabel and repaint after each update.
 * Counts are capped at 20 columns and 40 rows, and reset restores the 5 by 4 default.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public final class GridSizer {
    /**
     * When false, both the drawing and the column calculation are mirrored.
     */
    private final boolean leftToRight;
    private final GridState state = new GridState();

    public GridSizer(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }

    public final void paint(Graphics graphics, int width, int height) {
        int stepSize = 24;
        int boxWidth = 20;
        int rightPadding = 4;

        // Boxes are placed every 24 pixels across the whole width but stop above the label strip.
        for (int xPos = 0; xPos < width; xPos += stepSize) {
            for (int yPos = 0; yPos < height - GridPopupMenu.MIN_HEIGHT; yPos += stepSize) {
                // Right-to-left layouts mirror the grid horizontally
                int drawX = leftToRight ? xPos : width - xPos - stepSize + rightPadding - 1;
                IntRect box = IntRect.of(drawX, yPos, boxWidth, boxWidth);
                // A box is filled when its zero-based column and row are below the highlighted
                // counts; with cols 3 and rows 2, the box at xPos 48, yPos 24 (index 2, 1) is
                // filled and the one at xPos 72 is not.
                boolean fill = (xPos / stepSize) < state.cols && (yPos / stepSize) < state.rows;
                if (fill) {
                    GraphicsUtil.fillBox(graphics, box, TableColors.selectionColor);
                }
                GraphicsUtil.drawOutline(graphics, box, TableColors.gridColor);
            }
        }
    }

    private boolean isPastHorizontalEdge(Point point, int width) {
        // Left-to-right the edge is the popup's right side; right-to-left it is its left side,
        // below x 0.
        return leftToRight ? point.x >= width : point.getX() < 0;
    }

    public static boolean isPastBottomEdge(Point point, int height) {
        return point.y >= height - GridPopupMenu.MIN_HEIGHT;
    }

    /**
     * One-based column under the pointer, counted from the left, or from the right when
     * right-to-left: x 50 gives 50/24+1 = 3, and in a 117 wide right-to-left popup x 50 gives
     * (117-50)/24+1 = 3.
     */
    private int columnAt(Point point, int width) {
        int cellSize = 24;
        return leftToRight ? (int) (point.x / cellSize) + 1 : (int) ((width - point.x) / cellSize) + 1;
    }

    public final void updateSize(GridPopupMenu popup, Point location, int width, int height) {
        // Growth happens only while the pointer is outside the current popup area; inside it only
        // the highlighted count changes.
        boolean expandRight = isPastHorizontalEdge(location, width);
        boolean expandDown = isPastBottomEdge(location, height);

        if (expandRight || expandDown) {
            int maxCols = 20;
            int maxRows = 40;
            int cellSize = 24;

            if (expandRight) {
                int newCol = columnAt(location, width);
                // minCols is only ever raised here and lowered by reset, so the grid stays this
                // wide if the pointer moves back.
                state.minCols = Math.min(newCol, maxCols);
            }
            if (expandDown) {
                state.minRows = Math.min((int) (location.y / cellSize) + 1, maxRows);
            }

            // The new size covers both the raised minimum and the current count; pack then resizes
            // the popup to it.
            Dimension prefSize = preferredSize();
            popup.setPreferredSize(prefSize);

            // Keep the right edge in place when growing in right-to-left layouts
            if (!leftToRight) {
                Point screenLoc = popup.getLocationOnScreen();
                Dimension currentSize = popup.getSize();
                // Growing by dx pixels moves the popup left by the same amount, e.g. 117 to 141
                // wide shifts it 24 pixels left.
                int dx = prefSize.width - currentSize.width;
                int newX = screenLoc.x - dx;
                popup.setLocation(new Point(newX, screenLoc.y));
            }

            popup.revalidate();
            popup.pack();
        }

        int maxCols = 20;
        int maxRows = 40;
        int cellSize = 24;
        // Set on every call, including ones that grew the grid; rows use y/24+1, so y 30 gives row
        // 2.
        state.cols = Math.min(columnAt(location, width), maxCols);
        state.rows = Math.min((int) (location.y / cellSize) + 1, maxRows);
    }

    public final Dimension preferredSize() {
        // Uses the larger of minimum and highlighted counts; each cell takes 24 pixels with the
        // last 3 pixel gap dropped, plus the 27 pixel label strip.
        int maxRows = Math.max(state.minRows, state.rows);
        int maxCols = Math.max(state.minCols, state.cols);
        int cellSize = 24;
        int gap = 3;
        int bottomMargin = 27;
        int width = maxCols * cellSize - gap;
        int height = maxRows * cellSize - gap + bottomMargin;
        return new Dimension(width, height);
    }

    public final String getSizeText() {
        // Either count at 0 means no highlight and returns the fallback message; otherwise rows
        // come first, e.g. "3 x 5" followed by a message.
        if (state.rows > 0 && state.cols > 0) {
            return state.rows + " x " + state.cols + ' ' + Messages.getMessage(1102);
        }
        return Messages.getMessage(29);
    }

    public final void applySelection(PairCallback<Integer, Integer> selection) {
        int cols = state.cols;
        int rows = state.rows;
        // Nothing is reported without a highlight; the callback takes columns first, then rows.
        if (cols > 0 && rows > 0) {
            selection.apply(cols, rows);
        }
    }

    public final void reset() {
        state.rows = 0;
        state.cols = 0;
        state.minRows = 4;
        state.minCols = 5;
    }

    /**
     * Counts shared by every sizer method: rows and cols are the highlighted cells, minRows and
     * minCols the smallest grid shown.
     */
    static final class GridState {
        public int minRows = 4;
        public int minCols = 5;
        public int rows = 0;
        public int cols = 0;
    }
}
