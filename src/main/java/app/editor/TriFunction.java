package app.editor;

/**
 * Three-argument function; like Function, its method is named accept.
 */
public interface TriFunction<A, B, C, T> {

  T accept(A a, B b, C c);

}
