package app.editor;

/**
 * prepare is called before result. CaretStyleReader ignores the boolean from prepare.
 */
public interface StyleSource2 {
    boolean prepare(EditorPane pane);
    String result();
}
