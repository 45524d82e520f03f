package app.editor;

/**
 * One-argument function; the single method is named accept, not apply.
 */
public interface Function<A, B> {

  B accept(A a);

}
