package app.editor;

/** The buffer a clipboard converter keeps for its cleaning; nothing is held in it yet. */
public final class CleanerBuffer {
}
