/*
 * Lists three vertical alignment choices: top, middle and bottom.
 */
package app.editor;

public enum VerticalAlign {
	TOP, MIDDLE, BOTTOM
}
