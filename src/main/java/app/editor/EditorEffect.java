package app.editor;

/** An effect on the editor, such as opening one of its dialogs; a SideEffect like any other. */
public abstract class EditorEffect extends SideEffect {
}
