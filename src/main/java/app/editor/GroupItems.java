/*
 * Returns a group's item list; any non-Group input fails the cast.
 */
package app.editor;

final class GroupItems implements Function {
    @Override
    public final Object apply(final Object o) {
        return ((Group) o).items;
    }
}
