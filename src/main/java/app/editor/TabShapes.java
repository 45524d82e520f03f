/*
 * Builds tab outlines from a position string: 'only', 'first', 'last' or, for createOutline only,
 * 'middle'; null or any other value yields null. createOutline returns closed shapes with 5-pixel
 * corners on the outer sides. createInsetOutline returns an inset closed shape for 'only', but
 * open paths for 'first' and 'last' that trace just the rounded outer side.
 */
package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public final class TabShapes {
    public static Shape createInsetOutline(int width, int height, String position) {
        if (position == null) {
            return null;
        } else if (position.equals("only")) {
            // Inset by one pixel so the shape ends on the last pixel row and column.
            return roundedPath(0.0F, 0.0F, width - 1, height - 1, true, true);
        } else if (position.equals("first")) {
            float radius = 4;
            float y1 = height + 0.0F - 1.0F;
            GeneralPath path = new GeneralPath();
            // Height 20 traces (4,19) round to (0,15), up to (0,4), then round to (4,0).
            path.moveTo(radius, y1);
            path.quadTo(0.0F, y1, 0.0F, y1 - radius);
            path.lineTo(0.0F, radius);
            path.quadTo(0.0F, 0.0F, radius, 0.0F);
            return path;
        } else if (position.equals("last")) {
            float radius = 4;
            float x = 0.0F + width - radius - 1.0F;
            float y = 0.0F + height - radius - 1.0F;
            GeneralPath path = new GeneralPath();
            // Width 30 and height 20 give x 25 and y 15: from (25,0) round to (29,4), down to
            // (29,15), then round to (25,19).
            path.moveTo(x, 0.0F);
            path.quadTo(x + radius, 0.0F, x + radius, radius);
            path.lineTo(x + radius, y + radius - radius);
            path.quadTo(x + radius, y + radius, x, y + radius);
            return path;
        } else {
            return null;
        }
    }

    public static Shape createOutline(int width, int height, String position) {
        if (position == null) {
            return null;
        } else if (position.equals("only")) {
            return roundedPath(0.0F, 0.0F, width, height, true, true);
        } else if (position.equals("first")) {
            return roundedPath(0.0F, 0.0F, width, height, true, false);
        } else if (position.equals("last")) {
            return roundedPath(0.0F, 0.0F, width, height, false, true);
        } else if (position.equals("middle")) {
            return new Rectangle(0, 0, width, height);
        } else {
            return null;
        }
    }

    private static Shape roundedPath(float x, float y, float width, float height, boolean left, boolean right) {
        // Callers always pass a zero origin, so maxX and maxY equal width and height.
        float maxX = 0.0F + width;
        float maxY = 0.0F + height;
        float curve = 5.0F;


        if (!left) {
            curve = 0.0F;
        }

        float rcurve = 5.0F;

        if (!right) {
            rcurve = 0.0F;
        }

        GeneralPath path = new GeneralPath();
        // An unrounded side starts and ends its edges at the corner; for width 40 and height 20
        // with only the left side rounded, the path runs (0,5), (5,0), (40,0), (40,20), (5,20),
        // (0,15).
        path.moveTo(x, y + curve);

        if (left) {
            path.quadTo(x, y, x + curve, y);
        }

        path.lineTo(maxX - rcurve, y);

        if (right) {
            path.quadTo(maxX, y, maxX, y + rcurve);
        }

        path.lineTo(maxX, maxY - rcurve);

        if (right) {
            path.quadTo(maxX, maxY, maxX - rcurve, maxY);
        }

        path.lineTo(x + curve, maxY);

        if (left) {
            path.quadTo(x, maxY, x, maxY - curve);
        }

        path.closePath();
        return path;
    }
}
