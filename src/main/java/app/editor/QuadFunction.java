package app.editor;

/**
 * Four-argument function; like Function, its method is named accept.
 */
public interface QuadFunction<A, B, C, D, E> {

  E accept(A a, B b, C c, D d);

}
