package app.editor;

/** Where the credentials for a server are kept. */
public interface Store {
}
