/*
 * Single query reporting whether an operation has been cancelled.
 */
package app.editor;

public interface Cancellable {
    boolean isCancelled();
}
