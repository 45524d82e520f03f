/*
 * An empty final class with only a no-argument constructor.
 */
package app.editor;

public final class Marker {
    public Marker() {
	super();
    }
}
