/*
 * A checked exception with no message, thrown to abandon a form post after a stream failure.
 */
package app.editor;

public final class StreamException extends Exception {
}
