/*
 * A final class with only a private constructor, so it cannot be instantiated.
 */
package app.editor;

public final class ClassHolder
{
    private ClassHolder() {
    }
}
