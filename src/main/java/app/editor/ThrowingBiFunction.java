/*
 * Two-argument function whose apply may throw the declared Throwable type X.
 */
package app.editor;

public interface ThrowingBiFunction<A, B, C, X extends Throwable> { C apply(A first, B second) throws X; }
