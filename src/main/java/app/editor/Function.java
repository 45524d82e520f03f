package app.editor;

/**
 * One-argument function.
 */
public interface Function<A, B> {

  B apply(A a);

}
