/*
 * Maps logical segment positions to visual ones for left-to-right or right-to-left layout. Two
 * instances exist, and forOrientation chooses between them from a component's orientation or the
 * default one. The right-to-left instance swaps FIRST and LAST, while ONLY and MIDDLE pass through
 * unchanged. segmentName and toFunction give the label of the mapped position, which SegmentStyler
 * writes as a client property.
 */
package app.editor;

import java.awt.Component;
import java.awt.ComponentOrientation;

/**
 * Capsule button layout. One of LEFT_TO_RIGHT (LTR) or RIGHT_TO_LEFT (RTL).
 */
public final class CapsuleStyleScheme {
    /**
     * Expose the scheme as a function.
     */
    public Function<SegmentPosition, String> toFunction() {
        // Each call returns a fresh function bound to this scheme.
        return new Function<SegmentPosition, String>() {
            @Override
            public String apply(final SegmentPosition pos) {
                return CapsuleStyleScheme.this.segmentName(pos);
            }
        };
    }

    /**
     * Label of the position for this scheme's direction.
     */
    public String segmentName(final SegmentPosition segmentPosition) {
        return positionFor(segmentPosition).getValue();
    }

    /**
     * Order of positions changes between LTR and RTL layout.
     */
    public SegmentPosition positionFor(final SegmentPosition segmentPosition) {
        // For RIGHT_TO_LEFT, FIRST maps to LAST and LAST to FIRST; the four cases cover every enum
        // constant, so the default is not reached for a non-null position.
        switch (segmentPosition) {
            case ONLY:
                return SegmentPosition.ONLY;
            case FIRST:
                return firstPosition;
            case MIDDLE:
                return SegmentPosition.MIDDLE;
            case LAST:
                return lastPosition;
            default:
                throw new Error("impossible");
        }
    }

    public static final CapsuleStyleScheme LEFT_TO_RIGHT = new CapsuleStyleScheme(SegmentPosition.FIRST, SegmentPosition.LAST, "ltr");

    private static CapsuleStyleScheme RIGHT_TO_LEFT = new CapsuleStyleScheme(SegmentPosition.LAST, SegmentPosition.FIRST, "rtl");

    public static CapsuleStyleScheme forCurrentLocale() {
        return forOrientation(ComponentFactory.defaultOrientation());
    }

    public static CapsuleStyleScheme forComponent(final Component component) {
        return forOrientation(component.getComponentOrientation());
    }

    private static CapsuleStyleScheme forOrientation(final ComponentOrientation orientation) {
        // ComponentOrientation.UNKNOWN reports left-to-right, so an unset orientation gets
        // LEFT_TO_RIGHT.
        if (orientation.isLeftToRight()) {
            return LEFT_TO_RIGHT;
        } else {
            return RIGHT_TO_LEFT;
        }
    }

    private final SegmentPosition firstPosition;
    private final SegmentPosition lastPosition;

    /**
     * Read only by toString.
     */
    private final String direction;

    private CapsuleStyleScheme(final SegmentPosition firstPosition, final SegmentPosition lastPosition, final String direction) {
        this.firstPosition = firstPosition;
        this.lastPosition = lastPosition;

        this.direction = direction;
    }

    // Override Object.

    @Override
    public String toString() {
        return new StringBuilder().append("Capsule Style Scheme, direction ").append(direction).toString();
    }
}
