/*
 * Single apply method maps arguments of types A to D to one E.
 */
package app.editor;

/**
 * Four-argument function.
 */
public interface QuadFunction<A, B, C, D, E> {

  E apply(A a, B b, C c, D d);

}
