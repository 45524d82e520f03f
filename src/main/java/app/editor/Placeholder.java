/*
 * Empty final class that has no members or behavior.
 */
package app.editor;

public final class Placeholder {
}
