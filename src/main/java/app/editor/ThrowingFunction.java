/*
 * One-argument function whose apply may throw the declared Throwable type X.
 */
package app.editor;

public interface ThrowingFunction<A, B, X extends Throwable> { B apply(A value) throws X; }
