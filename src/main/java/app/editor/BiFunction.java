/*
 * Two-argument function; Functions and Partials compose it and fix its first argument.
 */
package app.editor;

public interface BiFunction<A, B, C> {

  C apply(A a, B b);

}
