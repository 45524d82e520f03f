package app.editor;

/** A catalog action that reads the state at the caret of the text pane. */
public interface Action3 extends CatalogAction {
}
