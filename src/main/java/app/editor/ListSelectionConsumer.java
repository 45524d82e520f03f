package app.editor;

/** Shows a choice (e.g. the list dialog) and hands what the user picks to the given function. */
public abstract class ListSelectionConsumer<T> extends Consumer<Function<T, Unit>> {
}
