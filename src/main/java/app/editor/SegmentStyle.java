/*
 * Segment styles, each paired with its string label.
 */
package app.editor;

public enum SegmentStyle {
	SEGMENTED_CAPSULE("segmentedCapsule"),
	SEGMENTED_TEXTURED("segmentedTextured");

	public final String label;

	SegmentStyle(String label) {
		this.label = label;
	}
}
