/*
 * Function of three arguments returning T; TriConsumer adapts void actions to it.
 */
package app.editor;

/**
 * Three-argument function.
 */
public interface TriFunction<A, B, C, T> {

  T apply(A a, B b, C c);

}
