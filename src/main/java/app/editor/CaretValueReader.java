/*
 * Callers such as getCommonValue call prepare with the pane, then result.
 */
package app.editor;

public interface CaretValueReader {
    boolean prepare(EditorPane pane);
    String result();
}
