/*
 * Unchecked exception with no message, thrown by PasteInserter when pasted data cannot go into the
 * current table.
 */
package app.editor;

public final class PasteException extends RuntimeException {
}
