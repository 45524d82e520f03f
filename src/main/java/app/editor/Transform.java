package app.editor;

/**
 * A Function under the name the menu action code uses.
 */
public interface Transform<A, B> extends Function<A, B> {
}
