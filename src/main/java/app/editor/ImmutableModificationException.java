/*
 * Unchecked exception thrown by each ImmutableAttributeSet mutator, always with the same fixed
 * message.
 */
package app.editor;

public final class ImmutableModificationException extends RuntimeException {
    @Override
    public final String getMessage() {
	return "I am immutable.  You cannot subvert my pureness";
    }
}
